// Part of the cloud backend stand-in: devices (cameras) with their configuration, streams and play URLs, events,
// clips with the media server's recordings, billing, the sign-in of IP cameras and the mobile (push) endpoints, as the
// app's Retrofit interfaces call them.
package backend;

import static backend.Backend.NONE;
import static backend.Backend.USER;
import static backend.Backend.obj;
import static backend.Backend.str;

import backend.Backend.Call;
import backend.Backend.Fail;
import backend.Backend.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.function.Predicate;

final class Cameras {
    /** A device that pinged within this time is online. */
    static final long ONLINE_MILLIS = 90_000;
    static final long SIGN_IN_MILLIS = 10 * 60_000;

    private Cameras() {}

    static void register(Backend b) {
        String devices = "videocloud/v1/user/devices";
        b.on("GET", devices + "/overview", USER, c -> obj("devices", owned(b, b.devices, c.user).stream().map(d -> refresh(b, d)).toArray(),
                "orders", c.user.orders, "subscriptions", unassigned(b, c.user)));
        b.on("GET", devices + "/previewUrl", USER, c -> {
            Map<String, String> previews = new LinkedHashMap<>();
            for (JsonObject device : owned(b, b.devices, c.user)) {
                String uuid = str(device, "uuid");
                if (c.param("devices") == null || Arrays.asList(c.param("devices").split(",")).contains(uuid)) {
                    previews.put(uuid, preview(b, videoStream(device), c.param("utcOffset")));
                }
            }
            return previews;
        });
        b.on("GET", devices + "/acceptSubscription", USER, c -> {
            subscription(c.user, c.required("subscriptionUuid"));
            return owned(b, b.devices, c.user).stream().filter(d -> !d.has("subscriptionUuid"))
                    .map(d -> obj("displayName", str(d, "displayName"), "uuid", str(d, "uuid"))).toArray();
        });
        b.on("POST", devices, USER, c -> {
            JsonObject body = c.json();
            if (str(body, "displayName") == null || str(body, "displayName").isBlank()) throw invalidName();
            return create(b, c.user.uuid, body);
        });
        b.on("GET", devices + "/{}", USER, c -> device(b, c));
        b.on("PUT", devices + "/{}", USER, c -> update(device(b, c), c.json(), Boolean.parseBoolean(c.param("autoConfirm"))));
        b.on("DELETE", devices + "/{}", USER, c -> {
            String uuid = str(device(b, c), "uuid");
            Predicate<JsonObject> ofDevice = o -> uuid.equals(str(o, "deviceId")) || uuid.equals(str(o, "deviceUuid"));
            b.devices.remove(uuid);
            b.streams.values().removeIf(ofDevice);
            b.artifacts.values().removeIf(ofDevice);
            b.events.removeIf(ofDevice);
            return null;
        });
        b.on("POST", devices + "/{}/ping", USER, c -> {
            device(b, c).addProperty("lastSeen", System.currentTimeMillis());
            return true;
        });
        b.on("GET", devices + "/{}/operatingStatus", USER, c -> str(device(b, c), "status"));
        b.on("GET", devices + "/{}/notificationConfiguration", USER, c -> device(b, c).get("notificationConfiguration"));
        b.on("PUT", devices + "/{}/notificationConfiguration", USER, c -> merge(device(b, c).getAsJsonObject("notificationConfiguration"), c.json()));
        b.on("POST", devices + "/{}/assignSubscription", USER, c -> {
            JsonObject device = device(b, c), subscription = subscription(c.user, c.required("subscriptionUuid"));
            device.add("subscriptionUuid", subscription.get("uuid"));
            device.addProperty("licenseStatus", "Active");
            return subscription;
        });

        b.on("GET", devices + "/{}/playUrl", USER, c -> {
            JsonObject device = device(b, c);
            return obj("rtmp", rtmp(b, videoStream(device)), "rtmps", rtmp(b, videoStream(device)), "talk", rtmp(b, audioStream(device)),
                    "preview", URLEncoder.encode(preview(b, videoStream(device), null), StandardCharsets.UTF_8));
        });
        b.on("GET", devices + "/{}/publishAudioUrl", USER, c -> urls(rtmp(b, audioStream(device(b, c)))));
        b.on("GET", devices + "/{}/playAudioUrl", USER, c -> urls(rtmp(b, audioStream(device(b, c)))));
        b.on("GET", "videocloud/v1/user/streams/{}", USER, c -> ownedOr404(b, b.streams, c, "stream.StreamNotFound"));
        // the media server (stubs/nginx) reports a stream that starts or stops publishing (nginx-rtmp on_publish, on_publish_done);
        // it records a stream to one file, so a stream that publishes again replaces its last recording
        b.on("POST", "rtmp/publish", NONE, c -> {
            b.setPublishing(c.required("name"), true);
            b.recordings.values().removeIf(r -> c.param("name").equals(str(r, "streamId")));
            b.artifacts.values().forEach(clip -> cover(b, clip));
            return null;
        });
        b.on("POST", "rtmp/publish_done", NONE, c -> { b.setPublishing(c.required("name"), false); return null; });
        // and each finished recording (on_record_done): the clips of its stream that it covers can be played and downloaded
        b.on("POST", "rtmp/record_done", NONE, c -> {
            File file = new File(c.required("path"));
            b.recordings.put(file.getName(), obj("streamId", c.required("name"), "path", file.getPath(),
                    "startTime", b.streams.get(c.param("name")).get("publishStart").getAsLong(), "endTime", System.currentTimeMillis()));
            b.artifacts.values().forEach(clip -> cover(b, clip));
            return null;
        });
        b.on("GET", "videocloud/v1/recordings/{}", NONE, c -> {
            JsonObject recording = b.recordings.get(c.path(1));
            if (recording == null) throw new Fail(404, "artifact.ArtifactNotFound", "Not found: " + c.path(1));
            return c.bytes(Files.readAllBytes(Path.of(str(recording, "path"))), "video/x-flv");
        });

        b.on("POST", devices + "/{}/events", USER, c -> addEvent(b, device(b, c), c.json()));
        b.on("GET", devices + "/{}/events", USER, c -> {
            String uuid = str(device(b, c), "uuid");
            long start = Long.parseLong(c.required("start")), end = Long.parseLong(c.required("end"));
            return page(newestFirst(b.events, e -> uuid.equals(str(e, "deviceId"))
                    && e.get("startTime").getAsLong() >= start && e.get("startTime").getAsLong() <= end), null, c.param("max"), "uuid");
        });
        b.on("GET", "videocloud/v1/user/events", USER, c -> page(newestFirst(b.events, e -> c.user.uuid.equals(str(e, "userUuid"))
                && listed(c.param("devices"), str(e, "deviceId")) && listed(c.param("types"), str(e, "eventType"))
                && (c.param("start") == null || e.get("startTime").getAsLong() >= Long.parseLong(c.param("start")))),
                c.param("startKey"), c.param("max"), "uuid"));
        b.on("GET", "videocloud/v1/user/userClips", USER, c -> page(newestFirst(b.artifacts.values(), a -> c.user.uuid.equals(str(a, "userUuid"))
                && listed(c.param("devices"), str(a, "deviceUuid")) && listed(c.param("types"), str(a, "type"))),
                c.param("startKey"), c.param("max"), "artifactId"));
        b.on("DELETE", "videocloud/v1/user/userClips/{}", USER, c -> {
            ownedOr404(b, b.artifacts, c, "artifact.ArtifactNotFound");
            b.artifacts.remove(c.path(1));
            for (JsonObject event : b.events) {
                JsonElement clip = event.get("clipArtifact");
                if (clip != null && c.path(1).equals(str(clip.getAsJsonObject(), "artifactId"))) event.remove("clipArtifact");
            }
            return null;
        });

        b.on("POST", "videocloud/v1/user/signInDevice", USER, c -> {
            String uuid = b.newId(), name = c.param("deviceName");
            // without a name the camera gets the app's default one, "Camera N" after the user's IP cameras
            if (name == null) name = "Camera " + (owned(b, b.devices, c.user).stream().filter(d -> "IPCam".equals(str(d, "cameraType"))).count() + 1);
            JsonObject signIn = obj("status", "Pending", "uuid", uuid, "validUntil", System.currentTimeMillis() + SIGN_IN_MILLIS,
                    "deviceName", name, "wifiToken", c.required("wifiToken"));
            b.signIns.put(uuid, signIn);
            b.owners.put(uuid, c.user.uuid);
            return signIn;
        });
        b.on("GET", "videocloud/v1/user/signInDeviceStatus", USER, c -> {
            JsonObject signIn = b.signIns.get(c.required("uuid"));
            if (signIn == null || !c.user.uuid.equals(b.owners.get(c.param("uuid")))) throw new Fail(404, "device.SignInNotFound", "Unknown sign-in");
            if ("Pending".equals(str(signIn, "status")) && signIn.get("validUntil").getAsLong() < System.currentTimeMillis()) {
                signIn.addProperty("status", "Expired");
            }
            return signIn;
        });

        String endpoints = "videocloud/v1/user/mobileEndpoints";
        b.on("GET", endpoints, USER, c -> owned(b, b.endpoints, c.user));
        b.on("POST", endpoints, USER, c -> {
            String uuid = b.newId();
            JsonObject endpoint = obj("uuid", uuid, "applicationName", c.required("applicationName"), "createdAt", System.currentTimeMillis(),
                    "name", c.required("deviceName"), "deviceToken", c.required("deviceToken"), "paused", new JsonObject());
            b.endpoints.put(uuid, endpoint);
            b.owners.put(uuid, c.user.uuid);
            return endpoint;
        });
        b.on("PUT", endpoints + "/{}", USER, c -> {
            JsonObject endpoint = ownedOr404(b, b.endpoints, c, "notification.EndpointNotFound");
            endpoint.addProperty("name", c.required("deviceName"));
            endpoint.addProperty("deviceToken", c.required("deviceToken"));
            return endpoint;
        });
        b.on("DELETE", endpoints + "/{}", USER, c -> {
            ownedOr404(b, b.endpoints, c, "notification.EndpointNotFound");
            b.endpoints.remove(c.path(1));
            return null;
        });
        b.on("POST", "notification/v1/mobileendpoint/pause", USER, c -> {
            JsonObject body = c.json();
            JsonObject endpoint = b.endpoints.get(str(body, "endpointUuid"));
            if (endpoint == null || !c.user.uuid.equals(b.owners.get(str(body, "endpointUuid")))) {
                throw new Fail(404, "notification.EndpointNotFound", "Unknown endpoint");
            }
            endpoint.getAsJsonObject("paused").addProperty(str(body, "deviceUuid"),
                    System.currentTimeMillis() + body.get("pauseHours").getAsLong() * 3_600_000L);
            return null;
        });
    }

    /** A new device of the user from a CreateDeviceBody, with its video and talk-back streams. */
    static JsonObject create(Backend b, String user, JsonObject body) {
        JsonObject device = body.deepCopy();
        String uuid = b.newId(), model = String.valueOf(str(body, "deviceModel"));
        device.addProperty("uuid", uuid);
        if (!device.has("type")) device.addProperty("type", "Camera");
        device.addProperty("cameraType", model.matches("Android|iPhone|iPad") ? "MobileCam" : model.equals("Softcam") ? "WebCam" : "IPCam");
        device.addProperty("licenseStatus", "Active");
        device.addProperty("owned", true);
        device.add("configuration", obj("audioEnabled", true, "cameraState", "On", "flashLedMode", "Auto", "nightVisionMode", "Auto",
                "motionDetectionEnabled", true, "motionDetectionSensitivity", 5, "noiseDetectionEnabled", true,
                "noiseDetectionSensitivity", 5, "micSensitivity", 50, "speakerLoudness", 50, "statusLightEnabled", true,
                "streamQuality", "Medium"));
        device.addProperty("configurationVersion", 0);
        device.addProperty("scheduleEnabled", false);
        device.add("timeSchedules", new JsonArray());
        device.add("notificationConfiguration", obj("enabled", true, "enabledEventTypes", List.of("Motion", "Noise"),
                "gapInMin", 5, "timeScheduleEnabled", false, "timeSchedules", new JsonArray()));
        device.add("camera", obj("avFromStreamUuid", stream(b, user, uuid, str(body, "displayName")),
                "audioToStreamUuid", stream(b, user, uuid, "talk"), "recordingSubscriptionInDays", 0));
        b.devices.put(uuid, device);
        b.owners.put(uuid, user);
        return refresh(b, device);
    }

    private static String stream(Backend b, String user, String device, String name) {
        String uuid = b.newId();
        long now = System.currentTimeMillis();
        String server = "rtmp://127.0.0.1:" + b.rtmpPort + "/live";
        b.streams.put(uuid, obj("uuid", uuid, "nickName", name, "publishServer", server, "publishUrl", server + "/" + uuid,
                "publishingUrl", server + "/" + uuid, "deviceId", device, "recordDays", 0, "adminState", "Active",
                "publishState", "Idle", "createdAt", now, "modifiedAt", now, "publishingUrls", urls(server + "/" + uuid)));
        b.owners.put(uuid, user);
        return uuid;
    }

    /** The pending sign-in of this Wi-Fi token gets a new IP camera. */
    static String connect(Backend b, String wifiToken) {
        for (JsonObject signIn : b.signIns.values()) {
            if (wifiToken.equals(str(signIn, "wifiToken")) && "Pending".equals(str(signIn, "status"))) {
                JsonObject device = create(b, b.owners.get(str(signIn, "uuid")), obj("displayName", str(signIn, "deviceName"),
                        "deviceModel", "Dlink2132L", "serialNumber", b.newId(), "hardwareVersion", "1", "softwareVersion", "1"));
                signIn.addProperty("status", "Assigned");
                signIn.add("device", device);
                return str(device, "uuid");
            }
        }
        throw new IllegalArgumentException("No pending sign-in for " + wifiToken);
    }

    private static JsonObject update(JsonObject device, JsonObject body, boolean autoConfirm) {
        if (body.has("displayName")) {
            if (str(body, "displayName").isBlank()) throw invalidName();
            device.add("displayName", body.get("displayName"));
        }
        if (body.has("scheduleEnabled")) device.add("scheduleEnabled", body.get("scheduleEnabled"));
        if (body.has("timeSchedules")) device.add("timeSchedules", body.get("timeSchedules"));
        if (body.has("configuration")) {
            device.addProperty("configurationVersion", device.get("configurationVersion").getAsInt() + 1);
            // without autoConfirm the change waits until the camera confirms this configuration version
            if (!autoConfirm && !device.has("pendingConfiguration")) device.add("pendingConfiguration", new JsonObject());
            merge(autoConfirm ? device.getAsJsonObject("configuration") : device.getAsJsonObject("pendingConfiguration"),
                    body.getAsJsonObject("configuration"));
        }
        return device;
    }

    static JsonObject addEvent(Backend b, JsonObject device, JsonObject body) {
        if (str(body, "eventType") == null) throw new Fail(400, "event.InvalidEventType", "eventType is missing");
        long now = System.currentTimeMillis(), start = body.get("startTime").getAsLong(), end = body.get("endTime").getAsLong();
        String user = b.owners.get(str(device, "uuid")), stream = videoStream(device), clip = b.newId();
        ZoneId zone = TimeZone.getTimeZone(Objects.toString(b.users.get(user).timezone, "UTC")).toZoneId();
        JsonObject artifact = obj("artifactId", clip, "userUuid", user, "deviceUuid", str(device, "uuid"), "type", "EVENT_CLIP",
                "containerFormat", "MP4", "adminState", "Active", "factor", 1, "bitrate", 0, "streamId", stream, "createdAt", now,
                "lastModifiedAt", now, "startTime", start, "duration", end - start, "userDescription", str(device, "displayName") + " "
                + DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").format(Instant.ofEpochMilli(start).atZone(zone)));
        cover(b, artifact);
        b.artifacts.put(clip, artifact);
        b.owners.put(clip, user);
        JsonObject event = obj("uuid", b.newId(), "deviceId", str(device, "uuid"), "userUuid", user, "eventType", str(body, "eventType"),
                "eventState", "Processed", "createdAt", now, "lastModifiedAt", now, "startTime", start, "endTime", end,
                "artefactIds", List.of(clip), "zones", List.of());
        event.add("clipArtifact", artifact); // the clip itself, which gets its play URLs once its recording is done
        b.events.add(event);
        b.owners.put(str(event, "uuid"), user);
        return event;
    }

    /**
     * Gives a clip the recording of its stream that holds its start: an RTMP URL at the media server's recordings
     * for the player, and an HTTP URL here for the download (read from "https", so both carry it); none if no recording does.
     */
    private static void cover(Backend b, JsonObject clip) {
        clip.remove("playUrls");
        long start = clip.get("startTime").getAsLong();
        b.recordings.forEach((file, recording) -> {
            if (str(clip, "streamId").equals(str(recording, "streamId")) && recording.get("startTime").getAsLong() <= start
                    && start <= recording.get("endTime").getAsLong()) {
                String play = "rtmp://127.0.0.1:" + b.rtmpPort + "/rec/" + file, download = b.baseUrl() + "videocloud/v1/recordings/" + file;
                clip.add("playUrls", obj("rtmp", play, "rtmps", play, "http", download, "https", download));
            }
        });
    }

    /** A PageResult: up to max items after the item whose key is startKey. */
    private static JsonObject page(List<JsonObject> items, String startKey, String max, String key) {
        int from = 0, count = max == null ? 20 : Integer.parseInt(max);
        for (int i = 0; startKey != null && i < items.size(); i++) if (startKey.equals(str(items.get(i), key))) from = i + 1;
        List<JsonObject> page = items.subList(Math.min(from, items.size()), Math.min(from + count, items.size()));
        String next = from + count < items.size() ? str(page.get(page.size() - 1), key) : null;
        return obj("max", count, "items", page, "lastKey", startKey, "totalCount", items.size(), "nextLastKey", next);
    }

    private static List<JsonObject> newestFirst(Iterable<JsonObject> all, Predicate<JsonObject> filter) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject item : all) if (filter.test(item)) list.add(item);
        list.sort(Comparator.comparingLong((JsonObject item) -> item.get("startTime").getAsLong()).reversed());
        return list;
    }

    /** True when no filter list is given or the value is in the comma-separated list. */
    private static boolean listed(String filter, String value) {
        return filter == null || filter.isEmpty() || Arrays.asList(filter.split(",")).contains(value);
    }

    private static List<JsonObject> owned(Backend b, Map<String, JsonObject> objects, User user) {
        List<JsonObject> list = new ArrayList<>();
        objects.forEach((uuid, object) -> { if (user.uuid.equals(b.owners.get(uuid))) list.add(object); });
        return list;
    }

    private static JsonObject ownedOr404(Backend b, Map<String, JsonObject> objects, Call c, String key) {
        JsonObject object = objects.get(c.path(1));
        if (object == null || !c.user.uuid.equals(b.owners.get(c.path(1)))) throw new Fail(404, key, "Not found: " + c.path(1));
        return object;
    }

    private static JsonObject device(Backend b, Call c) {
        return refresh(b, ownedOr404(b, b.devices, c, "device.DeviceNotFound"));
    }

    /** Sets the status from the video stream and the last ping. */
    private static JsonObject refresh(Backend b, JsonObject device) {
        JsonObject stream = b.streams.get(videoStream(device));
        boolean seen = device.has("lastSeen") && System.currentTimeMillis() - device.get("lastSeen").getAsLong() < ONLINE_MILLIS;
        device.addProperty("status", stream != null && "Publishing".equals(str(stream, "publishState")) ? "Publishing" : seen ? "Online" : "Offline");
        return device;
    }

    /** The user's subscriptions that none of the user's devices carries (the overview offers these). */
    private static JsonArray unassigned(Backend b, User user) {
        JsonArray free = new JsonArray();
        for (JsonElement subscription : user.subscriptions) {
            if (owned(b, b.devices, user).stream().noneMatch(d -> subscription.getAsJsonObject().get("uuid").equals(d.get("subscriptionUuid")))) free.add(subscription);
        }
        return free;
    }

    private static JsonObject subscription(User user, String uuid) {
        for (JsonElement subscription : user.subscriptions) {
            if (uuid.equals(str(subscription.getAsJsonObject(), "uuid"))) return subscription.getAsJsonObject();
        }
        throw new Fail(404, "subscription.SubscriptionNotFound", "Unknown subscription " + uuid);
    }

    private static JsonObject merge(JsonObject target, JsonObject changes) {
        changes.entrySet().forEach(change -> { if (!change.getValue().isJsonNull()) target.add(change.getKey(), change.getValue()); });
        return target;
    }

    private static String videoStream(JsonObject device) { return str(device.getAsJsonObject("camera"), "avFromStreamUuid"); }

    private static String audioStream(JsonObject device) { return str(device.getAsJsonObject("camera"), "audioToStreamUuid"); }

    /** A stream's URL list: the app reads the "rtmps" entry; the media server (stubs/nginx) speaks plain RTMP, so both carry it. */
    private static JsonObject urls(String rtmp) { return obj("rtmp", rtmp, "rtmps", rtmp); }

    private static String rtmp(Backend b, String stream) { return "rtmp://127.0.0.1:" + b.rtmpPort + "/live/" + stream; }

    private static String preview(Backend b, String stream, String utcOffset) {
        return b.baseUrl() + "videocloud/v1/preview?uuid=" + stream + "&utcOffset=" + (utcOffset == null ? "0" : utcOffset);
    }

    private static Fail invalidName() {
        return new Fail(400, "device.InvalidDisplayName", "The name is empty").field("displayName", "empty");
    }
}
