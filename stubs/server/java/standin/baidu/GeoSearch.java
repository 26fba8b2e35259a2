// Stand-in for Baidu's LBS cloud search (http://api.map.baidu.com/geosearch/v3/nearby), which
// the app's map screen queries through the Baidu SDK's CloudManager.nearbySearch: it answers
// with the map flags saved through the app-server stand-in (boxdata/saveBoxFlag.do) within
// `radius` metres of `location=<lng>,<lat>`, nearest first, paged by page_index/page_size.
package standin.baidu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import standin.app.AppServer;
import standin.http.Params;
import standin.http.Reply;

public class GeoSearch {

    private final AppServer app;

    public GeoSearch(AppServer app) {
        this.app = app;
    }

    private static class Hit {
        final JsonObject poi;
        final double distance;

        Hit(JsonObject poi, double distance) {
            this.poi = poi;
            this.distance = distance;
        }
    }

    public Reply nearby(Params p) {
        // Baidu's own service requires ak and geotable_id, but this stub reads neither, so any key
        // or table, or none at all, gets the same saved flags.
        String location = p.text("location");
        String[] lngLat = location == null ? new String[0] : location.split(",");
        double lng;
        double lat;
        try {
            lng = Double.parseDouble(lngLat[0].trim());
            lat = Double.parseDouble(lngLat[1].trim());
        } catch (RuntimeException e) {
            JsonObject err = new JsonObject();
            err.addProperty("status", 2);
            err.addProperty("message", "参数错误");
            return Reply.json(err.toString());
        }
        int radius = p.integer("radius", 1000);
        int pageIndex = p.integer("page_index", 0);
        int pageSize = p.integer("page_size", 10);

        List<Hit> hits = new ArrayList<>();
        for (JsonObject flag : app.flags()) {
            JsonArray loc = flag.getAsJsonArray("location");
            double d = standin.app.Store.distance(lat, lng, loc.get(1).getAsDouble(), loc.get(0).getAsDouble());
            if (d <= radius) {
                flag.addProperty("distance", Math.round(d));
                hits.add(new Hit(flag, d));
            }
        }
        Collections.sort(hits, new Comparator<Hit>() {
            @Override
            public int compare(Hit a, Hit b) {
                return Double.compare(a.distance, b.distance);
            }
        });
        JsonArray contents = new JsonArray();
        int from = pageIndex * pageSize;
        for (int i = from; i < hits.size() && i < from + pageSize; i++) {
            contents.add(hits.get(i).poi);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 0);
        answer.addProperty("total", hits.size());
        answer.addProperty("size", contents.size());
        answer.add("contents", contents);
        return Reply.json(answer.toString());
    }
}
