package com.garlevo.app.init.network

import com.garlevo.app.core.entity.Entity

/**
 * A failed call: the server's envelope, or code -1 when no answer came.
 */
class EntityException(val entity: Entity<*>?) : RuntimeException(entity?.desc)
