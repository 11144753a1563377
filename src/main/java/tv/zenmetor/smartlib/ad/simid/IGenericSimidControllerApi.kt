package tv.zenmetor.smartlib.ad.simid

/**
 * A SIMID controller of the app's own; a null name reads as "Generic".
 */
interface IGenericSimidControllerApi {
    val simidControllerName: String?
}
