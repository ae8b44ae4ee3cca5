/*
 * Declares an int source whose companion, itself such a source, forwards every nextInt call to one
 * shared instance.
 */
package app.random

import app.exceptions.RandomFactory
import java.io.Serializable

abstract class AbstractRandom {

    abstract fun nextInt(): Int

    companion object DefaultRandom : AbstractRandom(), Serializable {
        /**
         * Created by RandomFactory and reused by every companion call.
         */
        private val DEFAULT_INSTANCE: AbstractRandom = RandomFactory.create()

        override fun nextInt(): Int {
            return DEFAULT_INSTANCE.nextInt()
        }
    }
}
