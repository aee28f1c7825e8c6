package sdkserver;

/**
 * The stand-in's pay services.
 */
class PayServices {

    static void register(SdkServer server) {
    }
}
