package com.cylerix.jporolibs.entry

/**
 * One suggested application; banner is the image token served by the suggestion server.
 */
class ApplicationEntry(
    val banner: String
)
