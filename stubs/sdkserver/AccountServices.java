package sdkserver;

/**
 * The stand-in's account services.
 */
class AccountServices {

    static void register(SdkServer server) {
    }
}
