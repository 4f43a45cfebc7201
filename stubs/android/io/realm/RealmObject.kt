// Stand-in for Realm's model base class (io.realm.RealmObject), whose native library can't load on the JVM.
package io.realm

open class RealmObject
