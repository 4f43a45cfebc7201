/*
 * Extends AbsFirebaseDefs with a nested VALUE object that declares no members.
 */
package com.cylerix.jgrammar.utils

import com.cylerix.jporolibs.def.AbsFirebaseDefs

class FirebaseDef : AbsFirebaseDefs() {

    object VALUE {

    }
}
