package app.velmeto;

/**
 * Holds the ad listener that NotifyFailedRunnable reports to.
 */
final class ListenerHolder {
    private final AdListener listener;

    ListenerHolder(AdListener listener) {
        this.listener = listener;
    }

    static AdListener getListener(ListenerHolder holder) {
        return holder.listener;
    }
}
