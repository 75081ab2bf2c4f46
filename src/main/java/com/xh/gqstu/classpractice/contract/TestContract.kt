/*
 * Declares model, view and presenter interfaces that have no members.
 */
package com.xh.gqstu.classpractice.contract

interface TestContract {
    interface M {
    }

    interface V {
    }

    interface P {
    }
}
