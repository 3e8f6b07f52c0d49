package app.player;

public enum PlayerState {
	IDLE,
	LOADING,
	PLAYING,
	PAUSED,
	BUFFERING,
	ERROR;

	/**
	 * Built once from values(), so every getEntries call returns this one object.
	 */
	private static final dt.a_2 entries = bc.a_2.h(values());

	public static dt.a_2 getEntries() {
		return entries;
	}
}
