// Stand-in for Cloud Firestore, which no registry reachable here serves: an in-memory store whose
// documents live per collection for the life of the process. Queries are really filtered and
// ordered, and every live snapshot listener hears again after each write that its query matches.
// Results reach the app on the main thread, as the real one delivers them. Only the members that
// the app calls; Task is the real one from play-services-tasks.
package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseFirestore private constructor() {
    internal val collections = mutableMapOf<String, MutableList<DocumentSnapshot>>()
    internal val listeners = mutableListOf<Pair<Query, EventListener<QuerySnapshot>>>()

    fun collection(collectionPath: String) = CollectionReference(this, collectionPath)

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance
    }
}

open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val path: String,
    private val filters: List<Pair<String, Any?>> = emptyList(),
    private val order: Pair<String, Direction>? = null,
) {
    enum class Direction { ASCENDING, DESCENDING }

    fun whereEqualTo(field: String, value: Any?) = Query(firestore, path, filters + (field to value), order)

    fun orderBy(field: String, direction: Direction = Direction.ASCENDING) = Query(firestore, path, filters, field to direction)

    internal fun matches(doc: DocumentSnapshot) =
        filters.all { (field, value) -> doc.get(field) == value } && (order == null || doc.get(order.first) != null)

    internal fun run(): QuerySnapshot {
        val docs = firestore.collections[path].orEmpty().filter(::matches)
        if (order == null) return QuerySnapshot(docs)
        // Documents without the ordered field are left out, as Firestore does.
        @Suppress("UNCHECKED_CAST")
        val ascending = docs.sortedWith { a, b -> compareValues(a.get(order.first) as Comparable<Any>, b.get(order.first) as Comparable<Any>) }
        return QuerySnapshot(if (order.second == Direction.DESCENDING) ascending.reversed() else ascending)
    }

    /**
     * The task is already complete when returned, where Firestore completes it later from the
     * server or cache.
     */
    fun get(): Task<QuerySnapshot> = Tasks.forResult(run())

    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration {
        val entry = this to listener
        firestore.listeners.add(entry)
        firestore.notify(entry)
        return ListenerRegistration { firestore.listeners.remove(entry) }
    }
}

class CollectionReference internal constructor(firestore: FirebaseFirestore, path: String) : Query(firestore, path) {
    fun add(data: Map<String, Any>): Task<DocumentReference> {
        val doc = DocumentSnapshot(data.toMap())
        firestore.collections.getOrPut(path) { mutableListOf() }.add(doc)
        firestore.listeners.filter { (query, _) -> query.path == path && query.matches(doc) }.forEach(firestore::notify)
        // The reference carries no document ID, unlike Firestore, which generates one for every
        // added document.
        return Tasks.forResult(DocumentReference())
    }
}

/** Posts a fresh result of the listener's query, unless the listener is removed before it runs. */
private fun FirebaseFirestore.notify(entry: Pair<Query, EventListener<QuerySnapshot>>) {
    // The error argument is always null here, while Firestore can report a failure through it.
    Handler(Looper.getMainLooper()).post { if (entry in listeners) entry.second.onEvent(entry.first.run(), null) }
}

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

fun interface ListenerRegistration {
    fun remove()
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>) {
    val isEmpty: Boolean get() = documents.isEmpty()

    fun size() = documents.size
}

class DocumentSnapshot internal constructor(val data: Map<String, Any>?) {
    fun get(field: String): Any? = data?.get(field)

    fun getString(field: String) = get(field) as String?
}

/** The written document; the app reads nothing from it. */
class DocumentReference internal constructor()

class FirebaseFirestoreException(message: String) : Exception(message)
