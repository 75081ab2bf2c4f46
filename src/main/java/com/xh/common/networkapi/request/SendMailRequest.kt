/*
 * Carries an export id and a mail address for a send-mail request; each setter only assigns its
 * field, with Matrix trace entry and exit calls around it.
 */
package com.xh.common.networkapi.request

import com.tencent.matrix.trace.core.AppMethodBeat

class SendMailRequest(exportId: String, mail: String) {
    /**
     *  exportId
     */
    var exportId: String = exportId
        set(value) {
            AppMethodBeat.i(42660)
            field = value
            AppMethodBeat.o(42660)
        }

    /**
     *  邮箱
     */
    var mail: String = mail
        set(value) {
            AppMethodBeat.i(42663)
            field = value
            AppMethodBeat.o(42663)
        }

}
