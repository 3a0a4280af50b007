/*
 * Resolves brand placeholders in UI text through a lazily created singleton. resolveText first
 * treats text wrapped entirely in braces as a resource name and loads the _formal or _informal
 * variant that the shop config selects. It then swaps each known {skin_...} token for its string
 * resource. Because a replacement may itself contain tokens, it re-runs on the new text until a
 * pass changes nothing.
 */
package com.dordanix.frogcam.base;

import android.content.Context;

import app.drawable.FrogCamApplication;
import app.drawable.ShopConfig;
import app.drawable.StringResources;

import java.util.HashMap;
import java.util.Map;

/**
 * Common singleton placeholder resolver for texts from resources.
 */
public class SkinStringResolver {

    private static SkinStringResolver instance;
    private Map<String, Integer> placeholderMap = null;

    public static SkinStringResolver getInstance() {
        if (instance == null) {
            instance = new SkinStringResolver();
        }
        return instance;
    }

    /**
     * Built once, on first use. Keys are the literal placeholder tokens and values are the string
     * resource ids that replace them.
     */
    private Map<String, Integer> getPlaceholderMap() {
        if (placeholderMap == null) {
            placeholderMap = new HashMap<>();

            placeholderMap.put("{skin_brand_name}", StringResources.skin_brand_name);
            placeholderMap.put("{skin_brand_team}", StringResources.skin_brand_team);
            placeholderMap.put("{skin_brand_app}", StringResources.skin_brand_app);
            placeholderMap.put("{skin_brand_camera}", StringResources.skin_brand_camera);
            placeholderMap.put("{skin_clips_no_data_url}", StringResources.skin_clips_no_data_url);
            placeholderMap.put("{skin_menu_about}", StringResources.skin_menu_about);
            placeholderMap.put("{skin_about_title}", StringResources.skin_about_title);
            placeholderMap.put("{skin_menu_header_cameras}", StringResources.skin_menu_header_cameras);
            placeholderMap.put("{skin_menu_shop}", StringResources.skin_menu_shop);
            placeholderMap.put("{skin_menu_buy_cam}", StringResources.skin_menu_buy_cam);
            placeholderMap.put("{skin_devices_video_storage}", StringResources.skin_devices_video_storage);
        }
        return placeholderMap;
    }

    public String resolveResId(Context context, int resId) {
        return resolveText(context, context.getString(resId));
    }

    public String resolveText(Context context, String text) {
        String originalText = text;
        Map<String, Integer> placeholderMap = getPlaceholderMap();
        ShopConfig logger = FrogCamApplication.getInstance().getShopConfig();
        // Only text that both starts and ends with a brace counts as a resource name. Example:
        // "{welcome}" with formal strings on looks up a string named welcome_formal; if none
        // exists, the id is 0 and the text stays "{welcome}".
        boolean isResource = text.startsWith("{") && text.endsWith("}");
        boolean isFormal = logger.getUseFormalStrings();
        if (isResource) {
            String resourceName = text.substring(1, text.length() - 1);
            if (isFormal) {
                resourceName += "_formal";
            } else {
                resourceName += "_informal";
            }
            int id = context.getResources().getIdentifier(resourceName, "string", context.getPackageName());
            if (id != 0) {
                text = context.getResources().getString(id);
            }
        }

        // HashMap order is unspecified, so a replacement that brings in another token may or may
        // not be caught in this pass; the loop below handles what is left.
        for (Map.Entry<String, Integer> entry : placeholderMap.entrySet()) {
            String placeholder = entry.getKey();
            if (text.contains(placeholder)) {
                text = text.replace(placeholder, context.getString(entry.getValue()));
            }
        }
        // deal with potential cascading text for second level
        while (!text.equals(originalText) && text.contains("{") && text.contains("}")) {
            String textAfterIteration = resolveText(context, text);
            if (textAfterIteration.equals(text)) {
                break;
            }
            text = textAfterIteration;
        }
        return text;
    }
}
