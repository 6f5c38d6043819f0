package jp.co.gartelor.takami.spline;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
