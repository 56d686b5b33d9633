package com.callalix.mcc.Utils;

import com.callalix.mcc.extended.CircleMarker;
import com.callalix.mcc.extended.CrossMarker;
import com.callalix.mcc.extended.LineMarker;
import com.callalix.mcc.extended.RotatableLineMarker;
import com.callalix.mcc.extended.SymbolMarker;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

/**
 * Restores a stored SymbolMarker as its own class, by its marker type, through that class's
 * constructor so that its paint and touch boxes are built again.
 */
public class SymbolDeserializer implements JsonDeserializer<SymbolMarker> {

    /**
     * Which class is built depends on the marker type. For the scratch types, the presence of
     * "endX" chooses the two-ended line over the single one.
     */
    @Override
    public SymbolMarker deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonObject obj = json.getAsJsonObject();
        // startX, startY, markerType, color and scaleFactor must be present in the stored object.
        int x = obj.get("startX").getAsInt(), y = obj.get("startY").getAsInt();
        int type = obj.get("markerType").getAsInt(), color = obj.get("color").getAsInt();
        float scale = obj.get("scaleFactor").getAsFloat();
        SymbolMarker marker;
        if (type == Constant.SYMBOL_MARKER_SCRATCH_THIN || type == Constant.SYMBOL_MARKER_SCRATCH || type == Constant.SYMBOL_MARKER_MEDIUM_SCRATCH) {
            // Only RotatableLineMarker stores endX and endY, so a stored end point marks a
            // two-ended scratch.
            if (obj.has("endX")) {
                marker = new RotatableLineMarker(x, y, obj.get("endX").getAsInt(), obj.get("endY").getAsInt(), type, color, scale);
            } else {
                // A missing "isVertical" reads as false, just as a missing "isLarge" does below.
                marker = new LineMarker(x, y, type, color, scale, obj.has("isVertical") && obj.get("isVertical").getAsBoolean());
            }
        } else if (type == Constant.SYMBOL_MARKER_CRACK) {
            marker = new CrossMarker(x, y, type, color, scale);
        } else {
            marker = new CircleMarker(x, y, type, color, scale, obj.has("isLarge") && obj.get("isLarge").getAsBoolean());
        }
        // An object with no "id" gets a null id.
        marker.setId(obj.has("id") ? obj.get("id").getAsString() : null);
        // This has to come after construction, because the constructor sets its own isEditable
        // value and the stored flag must win.
        marker.setIsEditable(obj.get("isEditable").getAsBoolean());
        marker.setIsSelected(obj.get("isSelected").getAsBoolean());
        return marker;
    }
}
