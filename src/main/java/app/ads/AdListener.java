/*
 * Callbacks for an ad being shown, closed or clicked, and a privacy click.
 */
package app.ads;

public interface AdListener {
    void onAdShown();
    void onAdClosed();
    void onAdClicked();
    void privacyClick();
}
