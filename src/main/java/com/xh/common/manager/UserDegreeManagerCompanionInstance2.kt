package com.xh.common.manager

import com.tencent.matrix.trace.core.AppMethodBeat

class UserDegreeManager private constructor() {

    companion object {

        /**
         * With the private constructor, this synchronized lazy yields one shared instance, built
         * on the first read from any thread.
         */
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            AppMethodBeat.i(48875)

            val userDegreeManager = UserDegreeManager()

            AppMethodBeat.o(48875)
            userDegreeManager
        }

        val instance: UserDegreeManager
            get() {
                AppMethodBeat.i(48871)

                val userDegreeManager = instanceLazy.value

                AppMethodBeat.o(48871)
                return userDegreeManager
            }


    }


}
