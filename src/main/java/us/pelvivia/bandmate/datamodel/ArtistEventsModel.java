/*
 * Fetches the band's events through BandsInTownEventsRequest and turns the JSON array into Event
 * objects on the worker thread. It then posts the outcome to the main thread, where the events
 * array is replaced and the listener is told. The getters read that array, so they reflect a load
 * only after eventsLoaded has been called. A failed request or a parse error reaches
 * eventsFailedToLoad and leaves the previous events in place.
 */
package us.pelvivia.bandmate.datamodel;

import org.json.JSONArray;
import org.json.JSONObject;

import us.pelvivia.bandmate.BandMateApp;
import us.pelvivia.bandmate.api.BandMateAPICallback;
import us.pelvivia.bandmate.api.bandsintown.BandsInTownEventsRequest;

/**
 * The band's upcoming events from an events provider; only Bandsintown is known.
 */
public class ArtistEventsModel {

    public static final String BANDS_IN_TOWN_PROVIDER = "BANDS-IN-TOWN-PROVIDER";

    /**
     * Starting with an empty array lets getNumberOfEvents answer 0 before any load instead of
     * failing on null.
     */
    private Event[] events = new Event[0];

    /**
     * Returns null for a provider type it does not know.
     */
    public static ArtistEventsModel getModelForProviderType(String providerType) {
        if (BANDS_IN_TOWN_PROVIDER.equals(providerType)) {
            return new ArtistEventsModel();
        }
        return null;
    }

    /**
     * Asks the service for the band's events; the listener is called on the main thread.
     */
    public void loadEvents(final ModelListener listener) {
        BandsInTownEventsRequest request = new BandsInTownEventsRequest(BandMateApp.getMainApp().getBandPack().getBandsInTownName());
        request.connectWithCallback(new BandMateAPICallback() {
            @Override
            public void callback(boolean success, Object data, Exception ex) {
                final Event[] loadedEvents;
                try {
                    if (!success) {
                        // Rethrowing the request's exception sends a failed request and a parse
                        // failure through the same catch and the same failure path.
                        throw ex;
                    }
                    loadedEvents = parseEvents((JSONArray) data);
                } catch (final Exception failure) {
                    BandMateApp.getMainApp().executeOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.eventsFailedToLoad(failure);
                        }
                    });
                    return;
                }
                BandMateApp.getMainApp().executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The swap happens in the same main-thread runnable that notifies the
                        // listener, so a listener that reads the model sees the new events.
                        events = loadedEvents;
                        listener.eventsLoaded();
                    }
                });
            }
        });
    }

    private static Event[] parseEvents(JSONArray eventsArray) throws Exception {
        // The array is sized to the answer and every slot is filled, so an empty answer gives zero
        // events.
        Event[] parsedEvents = new Event[eventsArray.length()];
        for (int i = 0; i < eventsArray.length(); i++) {
            JSONObject eventJSON = eventsArray.getJSONObject(i);
            Event event = new Event();
            // isNull is true both for a missing key and for a JSON null, and either case stores a
            // Java null rather than a string.
            event.ticketURL = eventJSON.isNull("ticket_url") ? null : eventJSON.getString("ticket_url");
            // optString gives an empty string when the field is absent.
            event.formattedLocation = eventJSON.optString("formatted_location");
            event.formattedDate = eventJSON.optString("formatted_datetime");
            parsedEvents[i] = event;
        }
        return parsedEvents;
    }

    public int getNumberOfEvents() {
        return events.length;
    }

    public Event getEventAtIndex(int index) {
        return events[index];
    }

    public interface ModelListener {
        public void eventsLoaded();
        public void eventsFailedToLoad(Exception error);
    }

    public static class Event {
        public String ticketURL;
        public String formattedLocation;
        public String formattedDate;
    }
}
