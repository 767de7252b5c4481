// Stand-in for the ad network's interstitial, which is not rebuilt here: with no ad network
// it never loads an ad, so it is never ready and show() has nothing to show.
package ads;

public class InterstitialAd {

    public boolean isReady() {
        return false;
    }

    public void show() {
    }
}
