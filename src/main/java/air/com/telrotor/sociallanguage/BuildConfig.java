package air.com.telrotor.sociallanguage;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
