// Stand-in server entries for downloads: SCENIC_RESOURCE (the offline packages) and
// VERSION_UPDATE (the latest APK).
package standin.server;

import standin.server.StandInServer.Reply;
import standin.server.StandInServer.Req;
import standin.server.Store.Scenic;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class ResourceApi {

    private ResourceApi() {
    }

    static void register(StandInServer server) {
        Store st = server.store();
        server.route("GET", "scenic/offlineResources", r -> offline(st));
        server.route("GET", "cms/getLatestVersion", r -> version(st, r));
    }

    /**
     * SCENIC_RESOURCE: → [{scenicId, resourceName, thumb, size, scenicPosition, dataUrl}], one
     * offline package per scenic area, dataUrl ending in "<scenicId>.zip".
     */
    private static Reply offline(Store st) {
        List<Object> list = new ArrayList<>();
        for (Scenic s : st.hotScenics()) {
            long bytes;
            try {
                bytes = Files.size(st.root.resolve(s.offline));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("scenicId", String.valueOf(s.id));
            m.put("resourceName", s.name);
            m.put("thumb", st.url(s.thumb));
            m.put("size", String.format(Locale.ROOT, "%.2fMB", bytes / 1048576.0));
            m.put("scenicPosition", s.position);
            m.put("dataUrl", st.url(s.offline));
            list.add(m);
        }
        return Reply.ok(list);
    }

    /** VERSION_UPDATE: moduleName "apk" → {versionName, versionCode, filePath, description}. */
    private static Reply version(Store st, Req r) {
        if (!"apk".equals(r.s("moduleName"))) return Reply.fail(404, "没有这个模块");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("versionName", st.version.versionName);
        m.put("versionCode", st.version.versionCode);
        m.put("filePath", st.url(st.version.filePath));
        m.put("description", st.version.description);
        return Reply.ok(m);
    }
}
