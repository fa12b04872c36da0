package net.jalrolix.trackinglib.probe;

import net.jalrolix.trackinglib.sdkinterface.SdkInterface;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A tracking SDK that records the events it is sent.
 */
public class Probe extends SdkInterface {
    public static final List<String> received = new ArrayList<String>();

    @Override
    public void sendEvent(String event, JSONObject params) {
        received.add(event + " " + params);
    }
}
