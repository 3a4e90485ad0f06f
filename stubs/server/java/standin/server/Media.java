// Stand-in server media: makes, at start, every file the seed data points at under the upload
// root: solid-colour PNG placeholders, short WAV tones, the VR pages (calling the app's JS bridge
// "android"), the offline packages (zips of an area's files plus its data) and the update APK.
package standin.server;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Makes the served files. */
final class Media {

    /** Length of every generated audio tone, also given to the app as mediaDuration. */
    static final int AUDIO_SECONDS = 3;
    /** The portrait of users who set none. */
    static final String DEFAULT_PORTRAIT = "portrait/default.png";

    private Media() {
    }

    static void make(Store store) {
        try {
            Set<String> files = new LinkedHashSet<>();
            files.add(DEFAULT_PORTRAIT);
            for (Store.Scenic s : store.scenics.values()) {
                addAll(files, s.picture, s.thumb, s.audio);
            }
            for (Store.Spot s : store.spots.values()) {
                addAll(files, s.thumb, s.pictures, s.audio);
            }
            for (Store.User u : store.users.values()) {
                addAll(files, u.portraitUri);
            }
            for (Store.Comment c : store.comments.values()) {
                addAll(files, c.pics);
            }
            for (String f : files) {
                boolean cover = false;
                for (Store.Scenic s : store.scenics.values()) {
                    cover |= f.equals(s.picture);
                }
                if (f.endsWith(".wav")) {
                    write(store.root, f, wav(f));
                } else {
                    write(store.root, f, png(f, cover ? 320 : 160, cover ? 180 : 120));
                }
            }
            for (Store.Scenic s : store.scenics.values()) {
                write(store.root, s.vr, vrPage(store, s, false).getBytes(StandardCharsets.UTF_8));
                write(store.root, s.vrFull, vrPage(store, s, true).getBytes(StandardCharsets.UTF_8));
            }
            for (Store.Scenic s : store.scenics.values()) {
                write(store.root, s.offline, offlinePackage(store, s));
            }
            write(store.root, store.version.filePath, apk(store.version));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void addAll(Set<String> files, String... values) {
        for (String v : values) {
            if (v == null || v.isEmpty()) continue;
            for (String f : v.split(",")) {
                if (!f.trim().isEmpty()) files.add(f.trim());
            }
        }
    }

    static void write(Path root, String rel, byte[] data) throws IOException {
        Path file = root.resolve(rel);
        Files.createDirectories(file.getParent());
        Files.write(file, data);
    }

    /** A hue of its own for each file name. */
    private static float hue(String name) {
        return ((name.hashCode() & 0x7fffffff) % 360) / 360f;
    }

    /** A PNG of one plain colour (a one-entry palette, so every pixel is that colour). */
    static byte[] png(String name, int w, int h) throws IOException {
        int rgb = Color.HSBtoRGB(hue(name), 0.55f, 0.85f);
        IndexColorModel palette = new IndexColorModel(1, 1, new byte[]{(byte) (rgb >> 16)},
                new byte[]{(byte) (rgb >> 8)}, new byte[]{(byte) rgb});
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY, palette);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A sine tone of AUDIO_SECONDS, 8 kHz 8-bit mono, its pitch set by the file name. */
    static byte[] wav(String name) {
        int rate = 8000;
        int n = rate * AUDIO_SECONDS;
        double freq = 300 + (name.hashCode() & 0x7fffffff) % 600;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        le(out, 36 + n, 4);
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        le(out, 16, 4);
        le(out, 1, 2); // PCM
        le(out, 1, 2); // mono
        le(out, rate, 4);
        le(out, rate, 4); // byte rate
        le(out, 1, 2); // block align
        le(out, 8, 2); // bits per sample
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        le(out, n, 4);
        for (int i = 0; i < n; i++) {
            out.write((int) (128 + 60 * Math.sin(2 * Math.PI * freq * i / rate)));
        }
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int v, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((v >> (8 * i)) & 0xff);
        }
    }

    /** The VR page: a preview with buy and login buttons, or the full tour. */
    private static String vrPage(Store store, Store.Scenic s, boolean full) {
        StringBuilder scenes = new StringBuilder();
        for (Store.Spot spot : store.spotsOf(s.id, 1)) {
            scenes.append("<li>").append(spot.name).append("</li>");
        }
        String colour = String.format("#%06x", Color.HSBtoRGB(hue(s.name), 0.55f, 0.75f) & 0xffffff);
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + s.name + " VR</title></head>\n"
                + "<body style=\"margin:0;font-family:sans-serif\">\n"
                + "<div id=\"panorama\" style=\"background:" + colour + ";color:#fff;height:200px;display:flex;"
                + "align-items:center;justify-content:center;font-size:22px\">" + s.name
                + (full ? " 全景 (完整)" : " 全景 (预览)") + "</div>\n"
                + (full ? "<ul>" + scenes + "</ul>\n"
                : "<p>免费预览第一个全景点，购买讲解后可看全部全景。</p>\n"
                + "<button id=\"pay\" onclick=\"window.android.androidPay('" + s.id + "')\">购买讲解</button>\n"
                + "<button id=\"login\" onclick=\"window.android.login()\">登录</button>\n"
                + "<script>if (/[?&]userId=[^&]+/.test(location.search)) "
                + "document.getElementById('login').style.display = 'none';</script>\n")
                + "</body></html>\n";
    }

    /**
     * The offline package of an area: every file under upload/<id>/ at the same relative path
     * (the app unpacks it into its scenicData/<id>/ folder, mirroring upload/<id>/), plus
     * data.json with the area, its places and its reference routes.
     */
    private static byte[] offlinePackage(Store store, Store.Scenic s) throws IOException {
        Path dir = store.root.resolve(String.valueOf(s.id));
        List<Path> files = new ArrayList<>();
        if (Files.isDirectory(dir)) {
            try (Stream<Path> walk = Files.walk(dir)) {
                files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("scenic", store.scenicDetail(s));
        List<Object> places = new ArrayList<>();
        for (Store.Spot spot : store.spots.values()) {
            if (spot.scenicId == s.id) places.add(store.spotJson(spot));
        }
        data.put("spots", places);
        data.put("routes", SpotApi.routesOf(store, s.id));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Path f : files) {
                zip.putNextEntry(new ZipEntry(dir.relativize(f).toString().replace('\\', '/')));
                zip.write(Files.readAllBytes(f));
                zip.closeEntry();
            }
            zip.putNextEntry(new ZipEntry("data.json"));
            zip.write(StandInServer.GSON.toJson(data).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** The update package: a small zip standing for the APK. */
    private static byte[] apk(Store.Version v) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (OutputStream raw = bytes; ZipOutputStream zip = new ZipOutputStream(raw)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(("versionName=" + v.versionName + "\nversionCode=" + v.versionCode + "\n")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }
}
