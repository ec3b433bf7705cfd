package us.pelvivia.bandmate.api.twitter;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

import us.pelvivia.bandmate.BandMateApp;

/**
 * Signs in to Twitter application-only with the band pack's app token and secret. The service's
 * address follows twitter4j's own settings (the twitter4j.restBaseURL and twitter4j.oauth2.tokenURL
 * system properties).
 */
public class TwitterAuthentication {

    /**
     * Blocks on the network; returns null when signing in fails.
     */
    public Twitter getAuthenticatedTwitter() {
        Twitter twitter = null;
        try {
            String[] tokenAndKey = BandMateApp.getMainApp().getBandPack().getTwitterConsumerTokenAndKey();

            ConfigurationBuilder config = new ConfigurationBuilder();
            config.setApplicationOnlyAuthEnabled(true);
            config.setOAuthConsumerKey(tokenAndKey[0]);
            config.setOAuthConsumerSecret(tokenAndKey[1]);

            Twitter signingIn = new TwitterFactory(config.build()).getInstance();
            signingIn.getOAuth2Token();
            twitter = signingIn;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return twitter;
    }
}
