/*
 * Checks how the current-weather, forecast and two geocoding parsers handle bodies that are
 * damaged, empty or cut short. Each test fetches a body from the test server through WeatherApi,
 * edits it as a string and feeds it back as a stream. The checks show whether a parser returns
 * null, an empty result or an object holding only some of its fields.
 */
package info.syviren.weatheralarmspro;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

import info.syviren.weatheralarmspro.location.CurrentWeather;
import info.syviren.weatheralarmspro.location.CurrentWeatherParser;
import info.syviren.weatheralarmspro.location.ForecastItem;
import info.syviren.weatheralarmspro.location.ForecastParser;
import info.syviren.weatheralarmspro.location.GeoLocation;
import info.syviren.weatheralarmspro.location.GeocodeParser;
import info.syviren.weatheralarmspro.location.XmlLocationParser;
import info.syviren.weatheralarmspro.weather.WeatherApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Rule: the parsers' error paths, on bodies of the stub services made bad, empty or partial. */
public class ParserErrorsTest extends ForecastTestBase {

    private static final String MADRID = "lat=40.4168&lon=-3.7038";

    @Test
    public void currentWeatherKeepsWhatParsedBeforeAnError() throws IOException {
        String body = get("/data/2.5/weather?" + MADRID);
        // Without the wind degrees the direction falls to 0.0, but the name is still read.
        CurrentWeather noDeg = CurrentWeatherParser.parseCurrentWeather(in(body.replace(",\"deg\":240", "")));
        assertEquals("0.0|Madrid", noDeg.getWindDirection() + "|" + noDeg.getName());
        // Without the country, the icon and latitude are kept while the name and temperature stay
        // at null and 0.0.
        CurrentWeather noCountry = CurrentWeatherParser.parseCurrentWeather(in(body.replace("\"country\":\"ES\",", "")));
        assertEquals("03d|40.4168|null|0.0", noCountry.getIcon() + "|" + noCountry.getLatitude() + "|" + noCountry.getName()
                + "|" + noCountry.getTemperature());
        for (String bad : new String[] { "", "<html>busy</html>" })
            assertNull(CurrentWeatherParser.parseCurrentWeather(in(bad)).getIcon());
    }

    @Test
    public void forecastDropsABadEntryAndIsEmptyOnABadBody() throws IOException {
        String body = get("/data/2.5/forecast?" + MADRID);
        // replaceFirst removes the degrees of the first entry only, and that entry is dropped,
        // leaving 39 of 40.
        List<ForecastItem> items = ForecastParser.parseForecast(in(body.replaceFirst(",\"deg\":[0-9.]+", "")), app).getItems();
        assertEquals(39, items.size());
        // The first kept time is NOW plus 16 200 s, which is 4.5 hours after 10:30, so 15:00; the
        // dropped entry was the 12:00 one.
        assertEquals(1717426800L, items.get(0).getTime());
        for (String bad : new String[] { "", "{\"cod\":\"429\"}", body.substring(0, body.length() / 2) })
            assertTrue(ForecastParser.parseForecast(in(bad), app).getItems().isEmpty());
    }

    @Test
    public void geocodingWithoutResultGivesNoAddressOrNoCoordinates() throws IOException {
        assertEquals("Madrid, ES", GeocodeParser.parseGeocodeAddress(in(get("/maps/api/geocode/json?latlng=40.4,-3.7"))));
        // Empty, zero-result and HTML bodies each give a null address.
        for (String bad : new String[] { "", "{\"results\":[],\"status\":\"ZERO_RESULTS\"}", "<html>" })
            assertNull(GeocodeParser.parseGeocodeAddress(in(bad)));

        GeoLocation madrid = XmlLocationParser.parseXmlLocation(in(get("/maps/api/geocode/xml?address=Madrid")));
        assertEquals("40.4168|-3.7038", madrid.getLatitude() + "|" + madrid.getLongitude());
        for (String none : new String[] { get("/maps/api/geocode/xml?address=Atlantis"), "" })
            assertNull(XmlLocationParser.parseXmlLocation(in(none)).getLatitude());
        // A body cut off inside the XML gives no object at all.
        assertNull(XmlLocationParser.parseXmlLocation(in("<GeocodeResponse><lat>40.4")));
    }

    private String get(String path) throws IOException {
        // The stream is read whole as UTF-8 and is closed by the try block.
        try (InputStream stream = WeatherApi.openStream(server.baseUrl() + path)) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static InputStream in(String body) {
        return new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
    }
}
