/*
 * Stand-in for the OpenWeatherMap current weather API: the answer is computed from the request's
 * lat, lon and units and the time. Sunrise and sunset come from the sun's position; temperature
 * follows latitude, season and hour; the sky follows temperature and place.
 */
package memotion.stubs;

import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class Weather {

    private static final String[][] SKIES = {
        { "800", "Clear", "clear sky", "01" },
        { "801", "Clouds", "few clouds", "02" },
        { "802", "Clouds", "scattered clouds", "03" },
        { "500", "Rain", "light rain", "10" },
    };

    static String answer(Map<String, String> query, long nowMillis) {
        double lat = Double.parseDouble(query.getOrDefault("lat", "0"));
        double lon = Double.parseDouble(query.getOrDefault("lon", "0"));
        String units = query.getOrDefault("units", "standard");
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(nowMillis);
        int day = utc.get(Calendar.DAY_OF_YEAR);

        // solar declination and the hour angle of sunrise, in degrees
        double declination = 23.44 * Math.sin(Math.toRadians(360.0 / 365 * (284 + day)));
        double cosHour = -Math.tan(Math.toRadians(lat)) * Math.tan(Math.toRadians(declination));
        double hourAngle = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosHour))));
        Calendar midnight = (Calendar) utc.clone();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        double noonHours = 12 - lon / 15;
        long sunrise = midnight.getTimeInMillis() / 1000 + Math.round((noonHours - hourAngle / 15) * 3600);
        long sunset = midnight.getTimeInMillis() / 1000 + Math.round((noonHours + hourAngle / 15) * 3600);

        // Celsius: warmer near the equator and in the local summer, warmest mid-afternoon local
        // solar time
        double season = Math.cos(2 * Math.PI * (day - 196) / 365.0) * Math.signum(lat);
        double mean = 30 - 0.4 * Math.abs(lat) + 7 * season;
        double solarHour = (utc.get(Calendar.HOUR_OF_DAY) + utc.get(Calendar.MINUTE) / 60.0 + lon / 15 + 24) % 24;
        double current = mean + 5 * Math.sin(2 * Math.PI * (solarHour - 9) / 24);

        String[] sky = current < 0 ? new String[] { "600", "Snow", "light snow", "13" }
                : SKIES[(int) ((Math.abs(Math.round(lat)) + Math.abs(Math.round(lon)) + day) % SKIES.length)];
        long now = nowMillis / 1000;
        String icon = sky[3] + (now >= sunrise && now < sunset ? "d" : "n");

        // Here name is the coordinates and temp_min and temp_max are a fixed 5 degrees either side
        // of the mean; the API gives the place name and observed values.
        return String.format(Locale.US,
                "{\"coord\":{\"lon\":%.4f,\"lat\":%.4f},"
                + "\"weather\":[{\"id\":%s,\"main\":\"%s\",\"description\":\"%s\",\"icon\":\"%s\"}],"
                + "\"main\":{\"temp\":%s,\"temp_min\":%s,\"temp_max\":%s},"
                + "\"sys\":{\"sunrise\":%d,\"sunset\":%d},\"dt\":%d,\"name\":\"%.2f, %.2f\"}",
                lon, lat, sky[0], sky[1], sky[2], icon,
                temperature(current, units), temperature(mean - 5, units), temperature(mean + 5, units),
                sunrise, sunset, now, lat, lon);
    }

    /** metric is Celsius, imperial Fahrenheit, anything else Kelvin, as the API does. */
    static String temperature(double celsius, String units) {
        double value = units.equals("metric") ? celsius
                : units.equals("imperial") ? celsius * 9 / 5 + 32 : celsius + 273.15;
        return String.format(Locale.US, "%.1f", value);
    }
}
