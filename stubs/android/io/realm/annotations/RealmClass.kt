// Stand-in for Realm's model annotation (io.realm.annotations.RealmClass), whose native library can't load on the JVM.
package io.realm.annotations

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class RealmClass
