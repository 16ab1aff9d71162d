package alsara.fanmaum;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
