package xtend.noah;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
