/*
 * Stand-in for the routing service (a server that can't be had here) that gives a route's travel
 * time: the great-circle distance between the two points, lengthened by a road factor, at the
 * speed of a route with or without tolls.
 */
package routing;

public class RouteService {
    private static final double EARTH_RADIUS_M = 6371000;
    private static final double ROAD_FACTOR = 1.3;
    private static final double SPEED_WITH_TOLLS_MPS = 90 / 3.6;
    private static final double SPEED_WITHOUT_TOLLS_MPS = 60 / 3.6;

    public static double getEtaSeconds(double fromLat, double fromLng, double toLat, double toLng, boolean withTolls) {
        double dLat = Math.toRadians(toLat - fromLat), dLng = Math.toRadians(toLng - fromLng);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(fromLat)) * Math.cos(Math.toRadians(toLat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        double distance = 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(a)) * ROAD_FACTOR;
        return Math.round(distance / (withTolls ? SPEED_WITH_TOLLS_MPS : SPEED_WITHOUT_TOLLS_MPS));
    }
}
