/*
 * Serves as the base for app players that report their own SIMID message traffic. The host calls
 * the two methods with each received or sent message, and each call is passed to the adapter
 * handler linked at attach time. Before attach, or after detach clears the link, messages are
 * logged as errors and dropped.
 */
package tv.zenmetor.smartlib.ad.simid

import tv.zenmetor.smartlib.engine.manager.LoggerManager

abstract class GenericSimidControllerApi: IGenericSimidControllerApi {


    companion object {
    }


    /**
     * The generic adapter sets this on attach and clears it on detach.
     */
    var simidControllerAdapterHandler: SimidControllerAdapterHandler? = null


    fun onMessageReceived(message: String) {

        if(simidControllerAdapterHandler == null) {
            LoggerManager.instance.printErrorLogs("BpkGenericSimidControllerApi", "Implementation error: session.attachSimidController(...) should be called prior to onMessageReceived. This event is called when a PostMessage is received.")
            return
        }

            simidControllerAdapterHandler!!.onMessageReceived(message)
    }

    fun onMessageSent(message: String) {

        if(simidControllerAdapterHandler == null) {
            LoggerManager.instance.printErrorLogs("BpkGenericSimidControllerApi", "Implementation error: session.attachSimidController(...) should be called prior to onMessageSent. This event is called when a PostMessage is sent.")
            return
        }

        simidControllerAdapterHandler!!.onMessageSent(message)
    }
}
