/*
 * Adapts any player that implements IGenericSimidControllerApi or extends
 * GenericSimidControllerApi to the JavaScript adapter object. Attaching runs the base setup and
 * keeps the player as an interface reference. For subclasses of the abstract base, it also links
 * the player back to this adapter so the player's message callbacks reach JavaScript. Detaching
 * removes that back link before the base clears the JavaScript object.
 */
package tv.zenmetor.smartlib.ad.simid

import com.hippo.quickjs.android.JSObject

class GenericSimidControllerAdapter : SimidControllerAdapterHandler() {

    companion object {
    }

    var controllerInterface: IGenericSimidControllerApi? = null
    var controller: GenericSimidControllerApi? = null

    override fun checkSimidController(player: Any): Boolean {
        return player is IGenericSimidControllerApi || player is GenericSimidControllerApi
    }

    override fun attachSimidController(adapter: JSObject, player: Any, origin: String?): Boolean {
        if (checkSimidController(player)) {
            super.attachSimidController(adapter, player, origin)

            // A player that only extends the abstract base still gets a non-null cast here,
            // because that base implements the interface.
            controllerInterface = player as? IGenericSimidControllerApi
            if(player is GenericSimidControllerApi) {
                controller = player as GenericSimidControllerApi
                controller!!.simidControllerAdapterHandler = this
            }

            return true
        }

        return false
    }

    override fun detachSimidController() {
        if(controller != null)
            controller!!.simidControllerAdapterHandler = null

        controller = null
        controllerInterface = null
        super.detachSimidController()
    }

    /**
     * Uses "Generic" when no interface is attached or when it reports no name.
     */
    override val name: String
        get() = if (controllerInterface?.simidControllerName != null) controllerInterface!!.simidControllerName!! else "Generic"


}
