/*
 * Manages one bound BLE ECG device as a process-wide singleton: it scans for the bound address or
 * for the first device whose name starts with "ECG", connects, subscribes to notifications and
 * writes command frames. Frames built and parsed here share one layout: AA AA, a command byte, a
 * payload length byte, the payload and an XOR check byte. Incoming notification chunks pass
 * through a single-thread executor into a parser that rebuilds frames across chunk boundaries and
 * turns each command into an EventBus post. Wave frames are also decoded into 12-bit samples and
 * appended to the DataSave channel lists. Scan, connection and Bluetooth on/off changes are posted
 * on EventBus as state objects, and init must run first because it sets the DataSave and the bound
 * address that the scan and write paths use.
 */
package com.norvorix.ecg.base.ble;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.norvorix.ecg.MyApplication;
import com.norvorix.ecg.base.ble.model.ChargingData;
import com.norvorix.ecg.base.ble.model.DaoLianData;
import com.norvorix.ecg.base.ble.model.ECGModeSettingData;
import com.norvorix.ecg.base.ble.model.ECGWaveData;
import com.norvorix.ecg.base.ble.model.HRData;
import com.norvorix.ecg.base.ble.model.HolterSetRepose;
import com.norvorix.ecg.base.ble.model.OneKeyAlertResponse;
import com.norvorix.ecg.report.model.User;
import com.norvorix.ecg.wifi.WifiCmdResponse;
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleReadRssiResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.inuker.bluetooth.library.utils.BluetoothLog;
import com.inuker.bluetooth.library.utils.UUIDUtils;
import com.calnovo.baselibrary.util.ACache;
import com.calnovo.baselibrary.util.ByteUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

public class DevManager {

    public static final int CLEAR_MODE = 0;
    public static final int MACHINE_MODE = 1;
    public static final int HOLTER_MODE = 2;
    public static boolean openLog = false;
    public static int DEVICE_MODE;
    public static boolean isHolter = false;
    public static boolean IIDown = false;
    public static boolean V2Down = false;
    public static boolean IDown = false;
    public static boolean V5Down = false;
    public static boolean allDown = false;
    /**
     * Selects the wave layout in dataPackedConvert15: 3 or 4 use six-byte groups holding four
     * samples, and any other value uses three-byte groups holding two; values 1 and 3 also route
     * extra samples into map key 0.
     */
    public static int TDNUM = 1;
    /**
     * Wave frames (commands 0x01 to 0x08) received, counted whether or not their check byte
     * matched.
     */
    public static long allCount = 0;
    /**
     * Frames judged missing from gaps in the wave sequence byte; it only grows while yzdb is true.
     */
    public static long diuCount = 0;
    /**
     * Set from the payload of a 0x16 reply, which sendVersion requests; null until that reply
     * arrives.
     */
    public static String deviceVersion;
    public static boolean workflowLog = true;
    /**
     * Turns the sequence-gap counting in handleNotity on or off.
     */
    public static boolean yzdb = true;
    private static DevManager devManager;
    static boolean isCJH = true;
    /**
     * Holds at most one result per scan, because the search callback adds only while the list is
     * empty and then stops the search.
     */
    public List<SearchResult> mSearchDevices = new ArrayList<>();
    Context context;
    DataSave dataSave;
    int valPos = 0;
    int dataCount = 0;
    int firstPackedCount = -1;
    int secndPackedCount = -1;
    int thirdPackedCount = -1;
    int count63 = 0;
    /**
     * One worker thread runs handleNotity for every notification in arrival order, so the
     * frame-assembly fields below are touched by one thread at a time and chunks are never parsed
     * out of order.
     */
    ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Header bytes of the frame being assembled; null means that header byte has not been matched
     * yet, and all four are cleared when a frame completes.
     */
    Byte head1Byte = null;
    Byte head2Byte = null;
    Byte head3Byte = null;
    Byte head4Byte = null;
    /**
     * Header length: two AA bytes, the command byte and the payload length byte.
     */
    int headNub = 4;
    int footNub = 1;
    /**
     * Payload and check bytes copied so far for the current frame; zero means the next byte after
     * a full header starts a new frame buffer.
     */
    int tempDataCount = 0;
    /**
     * Bytes expected after the header: the length byte's value plus one for the check byte.
     */
    int allDataCount = 0;
    /**
     * Address of the bound device, loaded from the ACache key "mac" in init and replaced by
     * bindMac; close, writeEMS, getConnStateByMac and the scan filter read it.
     */
    private String bindMac = null;
    /**
     * Set by a 0x30 reply whose first payload byte is 1 to 8; only initIsFour clears it.
     */
    private boolean isFour = false;
    /**
     * Cleared by sendUploadTime and set when the device answers with a 0x52 frame.
     */
    private boolean timeSetIsOk = false;
    /**
     * Buffer of the frame being assembled, sized header plus payload plus check byte.
     */
    private byte[] onePack = null;
    /**
     * Last known link state per address; the status listener and getConnStateByMac lock on the map
     * itself while using it.
     */
    private HashMap<String, Boolean> connState = new HashMap<String, Boolean>();
    /**
     * Registered per address in connectDeviceWithReg and removed in closeDevice; maps the library
     * status to a DeviceConnState post with 2 for connected and 1 for any other status.
     */
    private final BleConnectStatusListener mConnectStatusListener = new BleConnectStatusListener() {

        @Override
        public void onConnectStatusChanged(String mac, int status) {
            synchronized (connState) {
                DeviceConnState deviceConnState = new DeviceConnState();
                deviceConnState.mac = mac;
                // 16: connected
                if (status == 16) {
                    connState.put(mac, true);
                    deviceConnState.connState = 2;
                } else {
                    connState.put(mac, false);
                    deviceConnState.connState = 1;
                }
                EventBus.getDefault().post(deviceConnState);
            }
        }
    };
    /**
     * Set by startScan and by setLocked; nothing else in this class changes it.
     */
    private volatile boolean isLocked = false;

    private DevManager() {
    }

    public boolean isFour() {
        return isFour;
    }

    public void initIsFour() {
        this.isFour = false;
    }

    /**
     * Lazily creates the singleton under a class lock; the call that finds no instance also
     * registers a Bluetooth on/off listener that posts each change as a DeviceSwitchState.
     */
    public static DevManager getInstance() {
        if (devManager == null) {
            synchronized (DevManager.class) {
                if (devManager == null) {
                    devManager = new DevManager();
                }
            }
            ClientManager.getClient().registerBluetoothStateListener(new BluetoothStateListener() {
                @Override
                public void onBluetoothStateChanged(boolean openOrClosed) {
                    DeviceSwitchState deviceSwitchState = new DeviceSwitchState();
                    deviceSwitchState.state = openOrClosed;
                    EventBus.getDefault().post(deviceSwitchState);
                }
            });
        }
        return devManager;
    }

    /**
     * Must run before scanning, writing or receiving wave frames: the parser appends samples to
     * dataSave, and the scan filter and writeEMS use bindMac, both set here.
     */
    public void init(Activity activity) {
        context = activity;
        dataSave = new DataSave(activity);
        bindMac = ACache.get(activity).getAsString("mac");
    }

    public DataSave getDataSave() {
        return dataSave;
    }

    public synchronized boolean isTimeSetIsOk() {
        return timeSetIsOk;
    }

    public synchronized void setTimeSetIsOk(boolean timeSetIsOk) {
        this.timeSetIsOk = timeSetIsOk;
    }

    /**
     * Persists the address under the ACache key "mac" and updates the in-memory copy used by scan,
     * write and close.
     */
    public synchronized void bindMac(Context context, String mac) {
        ACache.get(context).put("mac", mac);
        bindMac = mac;
    }

    public String getBindMac() {
        return bindMac;
    }

    /**
     * Reads the persisted value, not the bindMac field; an empty or absent entry means unbound.
     */
    public synchronized boolean isBindMac(Context context) {
        return !TextUtils.isEmpty(ACache.get(context).getAsString("mac"));
    }

    /**
     * Only writes an empty string to the cache, so isBindMac turns false while the bindMac field
     * keeps its old address until init or bindMac sets it again.
     */
    public synchronized void unBindMac(Context context) {
        ACache.get(context).put("mac", "");
    }

    public synchronized boolean isLocked() {
        return isLocked;
    }

    public synchronized void setLocked(boolean locked) {
        isLocked = locked;
    }

    /**
     * Clears earlier results and starts one BLE search; searchResponse decides which device is
     * taken and posts the scan outcome.
     */
    public synchronized void startScan() {
        isLocked = true;
        if (TextUtils.isEmpty(bindMac)) {
            Log.d("debug", "本地MAC: " + "null");
        } else {
            Log.d("debug", "本地MAC: " + bindMac);
        }
        mSearchDevices.clear();
        // 15000 ms of BLE scanning, run once.
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(1000 * 15, 1)
                .build();
        ClientManager.getClient().search(request, searchResponse);
    }

    public synchronized void stopScan() {
        ClientManager.getClient().stopSearch();
    }

    /**
     * Registers the status listener before connecting so the connect itself is reported; an empty
     * address does nothing. On success it subscribes to notifications on service 0xbf01,
     * characteristic 0xbf02; a failed connect only logs the profile.
     */
    public void connectDeviceWithReg(final String mac) {
        if (TextUtils.isEmpty(mac)) {
            return;
        }
        ClientManager.getClient().registerConnectStatusListener(mac, mConnectStatusListener);
        ClientManager.getClient().connect(mac, new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile profile) {
                // 0: request succeeded
                if (code == 0) {

                    ClientManager.getClient().notify(mac, UUIDUtils.makeUUID(0xbf01), UUIDUtils.makeUUID(0xbf02), new BleNotifyResponse() {
                        @Override
                        public void onNotify(UUID service, UUID character, final byte[] value) {
                            // Handing value to the single executor moves parsing off the Bluetooth
                            // callback thread and keeps chunks in arrival order.
                            executorService.execute(new Runnable() {
                                @Override
                                public void run() {
                                    handleNotity(value);
                                }
                            });
                        }

                        @Override
                        public void onResponse(int code) {
                        }
                    });

                }
                BluetoothLog.v(String.format("profile:\n%s", profile));
            }
        });
    }

    /**
     * Rebuilds frames from notification chunks of any size, keeping partial header and payload
     * state in fields between calls, so one frame may span several chunks and one chunk may hold
     * several frames. Each finished frame is dispatched on its command byte. Any exception is
     * printed and the rest of that chunk is dropped, while the assembly fields keep their values.
     */
    private void handleNotity(byte[] chunk) {
        if (chunk == null)
            return;
        try {
            for (int i = 0; i < chunk.length; i++) {
                // Header hunt: two AA bytes must come back to back; an AA followed by any other
                // byte is discarded and the hunt restarts. The next two bytes are taken as command
                // and length without checks.
                if (head1Byte == null || head2Byte == null || head3Byte == null || head4Byte == null) {
                    if (head1Byte == null && chunk[i] == (byte) 0xAA) {
                        head1Byte = (byte) 0xAA;
                        continue;
                    }
                    if (head2Byte == null && head1Byte != null && chunk[i] != (byte) 0xAA) {
                        head1Byte = null;
                        continue;
                    }
                    if (head2Byte == null && head1Byte != null && chunk[i] == (byte) 0xAA) {
                        head2Byte = (byte) 0xAA;
                        continue;
                    }
                    if (head3Byte == null && head2Byte != null) {
                        head3Byte = chunk[i];
                        continue;
                    }

                    if (head3Byte != null) {
                        head4Byte = chunk[i];
                    }
                    continue;
                } else if (tempDataCount == 0) {
                    // Runs on the first byte after a complete header. Example: header AA AA 0F 03
                    // gives allDataCount 4 and an 8-byte onePack of four header bytes, three
                    // payload bytes and the check byte.
                    allDataCount = (head4Byte & 0XFF) + 1;
                    onePack = new byte[headNub + allDataCount];
                    onePack[0] = (byte) 0xAA;
                    onePack[1] = (byte) 0xAA;
                    onePack[2] = head3Byte;
                    onePack[3] = head4Byte;
                }
                // Either the rest of the chunk falls short of the frame, so all of it is stored
                // and the call returns to wait for the next chunk, or it covers the frame, so
                // exactly the missing bytes are copied.
                int remaining = allDataCount - tempDataCount;
                if (chunk.length - i < remaining) {
                    System.arraycopy(chunk, i, onePack, headNub + tempDataCount, chunk.length - i);
                    tempDataCount += (chunk.length - i);
                    return;
                } else {
                    System.arraycopy(chunk, i, onePack, headNub + tempDataCount, remaining);
                    // Moves i to the frame's last byte so the loop increment lands on the byte
                    // after it. Example: i = 4 and remaining = 4 copy bytes 4 to 7, i becomes 7,
                    // and the next pass looks at byte 8 for a new header.
                    i = i + remaining - 1;
                    tempDataCount += remaining;
                }
                if (tempDataCount == allDataCount) {
                    // All assembly state is reset before dispatch, so the next byte starts a new
                    // header hunt even if a handler below throws.
                    tempDataCount = 0;
                    allDataCount = 0;
                    head1Byte = null;
                    head2Byte = null;
                    head3Byte = null;
                    head4Byte = null;

                    Log.d("onePack", "onNotify: " + ByteUtils.toHexString(onePack, " "));
                    // 0x30 is the command byte sendChannelSettingCommand uses.
                    if (onePack[2] == (byte) 0x30) {
                        if (onePack[4] == 1 || onePack[4] == 2 || onePack[4] == 3 || onePack[4] == 4 || onePack[4] == 5 || onePack[4] == 6 || onePack[4] == 7 || onePack[4] == 8) {
                            isFour = true;
                        }
                    }
                    // Wave frames. Only these are compared against calculateXor; the other command
                    // branches below use the frame as received.
                    if (onePack[2] == 0x01 || onePack[2] == 0x02 || onePack[2] == 0x03 || onePack[2] == 0x04 || onePack[2] == 0x05 || onePack[2] == 0x06 || onePack[2] == 0x07 || onePack[2] == 0x08) {
                        if (onePack[onePack.length - 1] == calculateXor(onePack)) {
                            if (yzdb) {
                                // Loss count: the sequence byte at payload offset 0 should equal
                                // addOne of tempIndex. Example: previous 10 and current 13 add 2;
                                // previous 126 and current 2 wrap through 127, 128, 0 and 1 and
                                // add 2 + 128 - 126 = 4; a repeated number adds 0.
                                if (tempIndex != -1 && addOne(tempIndex) != (onePack[4] & 0xff)) {
                                    Log.d("diu", tempIndex + "handleNotity: " + (onePack[4] & 0xff));
                                    int b;
                                    b = (onePack[4] & 0xff) - tempIndex > 0 ? (onePack[4] & 0xff) - tempIndex - 1 : 0;
                                    b = (onePack[4] & 0xff) - tempIndex < 0 ? (onePack[4] & 0xff) + 128 - tempIndex : b;
                                    diuCount = diuCount + b;
                                }
                                // Stored for the first frame too, which has nothing to compare
                                // with while tempIndex is -1.
                                tempIndex = (onePack[4] & 0xff);
                            }

                            // changeNumber widens the bytes to 0-255 ints; the converter also
                            // appends every decoded sample to the DataSave channel lists.
                            Map<Integer, ArrayList<Float>> maps = dataPackedConvert15(changeNumber(onePack));
                            ECGWaveData dataInEvent = new ECGWaveData();
                            dataInEvent.maps = maps;
                            EventBus.getDefault().post(dataInEvent);
                            // The converter filled the recording's channel lists; a full recording is
                            // written (and uploaded) here, on the parser's thread.
                            if (dataSave.data1.size() >= DataSave.uploadCount) {
                                dataSave.saveData();
                            }
                        }
                        allCount++;
                    }
                    //beat count
                    if (onePack[2] == 0x0f) {
                        // Heart rate is little endian over payload bytes 0 and 1, so 0x48, 0x00
                        // gives 72; payload byte 2 is the battery level as 0-255.
                        int heartRate = (onePack[4] & 0xff) + (onePack[5] & 0xff) * 256;
                        int batteryLevel = onePack[6] & 0xff;
                        HRData hrData = new HRData();
                        hrData.heartRate = heartRate;
                        hrData.batteryLevel = batteryLevel;
                        EventBus.getDefault().post(hrData);
                    }
                    //充电
                    if ((onePack[2] & 0xff) == 0xff) {
                        // Command 0xFF; the signed state byte from the payload is forwarded
                        // unchanged.
                        ChargingData data = new ChargingData();
                        data.state = onePack[4];
                        EventBus.getDefault().post(data);
                    }
                    // Version reply: the payload is the device version as text.
                    if (onePack[2] == 0x16) {
                        // Decodes as many payload bytes as the length byte says, using the
                        // platform default charset; a length of 5 reads bytes 4 to 8.
                        deviceVersion = new String(onePack, 4, onePack[3] & 0xff);
                    }
                    if ((onePack[2] & 0xff) == 0x0e) {
                        // Payload bytes 0 and 1 go into low and high unchanged.
                        DaoLianData data = new DaoLianData();
                        data.low = onePack[4];
                        data.high = onePack[5];
                        // Sticky: the lead-off tab, added on its first visit, shows the last report.
                        EventBus.getDefault().postSticky(data);
                    }
                    if ((onePack[2] & 0xff) == 0x50) {
                        Log.e("holter", "holter switch read:" + ByteUtils.toHexString(onePack, " "));
                        HolterSetRepose repose = new HolterSetRepose();
                        repose.mode = onePack[4];
                        repose.mode1 = onePack[5];
                        // Holter counts as on only when both payload bytes are 1; 0x50 is also the
                        // command byte of sendHolterTimeCommand and sendStopHolterTimeCommand.
                        isHolter = repose.mode == 0x01 && repose.mode1 == 0x01;
                        EventBus.getDefault().post(repose);
                    }
                    if ((onePack[2] & 0xff) == 0x60) {
                        Log.e("holter", "holter switch read:0x60");
                    }
                    if (onePack[2] == 0x51) {
                        Log.e("holter", "holter sync read:" + ByteUtils.toHexString(onePack, " "));
                        // 0x51 is the command getHolterTimeCommand sends: a mode byte, where 1
                        // sets isHolter, followed by hours, minutes and seconds bytes.
                        ECGModeSettingData data = new ECGModeSettingData();
                        data.mode = onePack[4];
                        isHolter = data.mode == 0x01;
                        data.hours = onePack[5];
                        data.minutes = onePack[6];
                        data.sec = onePack[7];
                        EventBus.getDefault().post(data);
                    }
                    // wifi command responses
                    if ((onePack[2] & 0xff) == 0xb0 || (onePack[2] & 0xff) == 0xb1 || (onePack[2] & 0xff) == 0xb2 || (onePack[2] & 0xff) == 0xb3 || (onePack[2] & 0xff) == 0xb4 || (onePack[2] & 0xff) == 0xb5) {
                        // Commands 0xB0 to 0xB5 match the wifi commands sent below and are posted
                        // whole, header and check byte included, for subscribers to decode.
                        WifiCmdResponse wifiConnResponse = new WifiCmdResponse();
                        wifiConnResponse.data = onePack;
                        EventBus.getDefault().post(wifiConnResponse);
                    }
                    //时间同步成功
                    if (onePack[2] == 0x52) {
                        // Confirms the 0x52 upload-interval command; sendUploadTime cleared this
                        // flag before sending.
                        timeSetIsOk = true;
                    }
                    if ((onePack[2] & 0xff) == 0x70) {
                        // 0x70 is the command sendLeadSelectionCommand uses; its replies are only
                        // logged.
                        Log.d("fuck1", "onRead:" + ByteUtils.toHexString(onePack, " "));
                    }

                    //紧急报警
                    if ((onePack[2] & 0xff) == 31) {
                        // Command byte 31 decimal (0x1F); the payload is not read, only an empty
                        // alert object is posted.
                        Log.d("fuck1", "onRead:" + ByteUtils.toHexString(onePack, " "));
                        OneKeyAlertResponse alertResponse = new OneKeyAlertResponse();
                        EventBus.getDefault().post(alertResponse);
                    }
                }
            }
        } catch (Exception e) {
            // Errors from any branch are printed; bytes after the failure point in this chunk are
            // not parsed.
            e.printStackTrace();
        }
    }

    /**
     * 层级15解析
     */
    public Map<Integer, ArrayList<Float>> dataPackedConvert15(int[] src) {
        // Expects a whole frame as 0-255 ints; null or a single element gives null. Returns keys 0
        // to 7 in insertion order, each a list of samples centred on zero, though only keys 0, 1,
        // 6 and 7 are ever filled.
        if (src == null) {
            return null;
        }
        if (src.length <= 1) {
            return null;
        }
        // Drops the trailing check byte; samples are then read from index 5, past the four header
        // bytes and the sequence byte.
        int[] temp = new int[src.length - 1];
        for (int j = 0; j < src.length - 1; j++) {
            temp[j] = src[j];
        }
        Map<Integer, ArrayList<Float>> map = new LinkedHashMap<>();
        int result = 0;
        int F = 0;
        int S = 0;
        try {
            // All eight keys exist even when a layout fills only some, so map.get below never
            // returns null.
            for (int i = 0; i < 8; i++) {
                map.put(i, new ArrayList<Float>());
            }
            int state = 0;
            int offset = 0;
            int sampleCount = 0;
            // Group size in bytes: every three bytes pack two 12-bit samples, so N = 6 holds four
            // samples and N = 3 holds two.
            int N = TDNUM == 3 || TDNUM == 4 ? 6 : 3;
            for (; offset < temp.length; offset++) {
                // offset counts from the first sample byte; reading five places ahead skips the
                // header and the sequence byte.
                int dst = temp[offset + 5];
                state = offset % N;
                switch (state) {
                    case 0://F
                        F = dst;
                        break;
                    case 1://S
                        S = dst;
                        float F_S = 0;
                        // First sample of a pair: the high nibble of the second byte over the
                        // whole first byte, minus 2048 to centre the 0-4095 range. Example: bytes
                        // 0x34, 0x12 give 1 * 256 + 52 - 2048 = -1740.
                        F_S = ((S & 0xF0) >> 4) * 256 + F - 2048;
                        map.get(0).add(F_S);
                        // The recording keeps each sample of a group in its own channel list.
                        dataSave.data1.add(String.valueOf((int) F_S));
                        sampleCount++;
                        if (sampleCount % 8 == 0) {
                            sampleCount = 0;
                        }
                        // The low nibble of the same byte is kept as the high part of the second
                        // sample.
                        F = (dst & 0x0F) * 256;
                        break;
                    case 2:
                        S = dst;
                        float F_S2 = 0;
                        // Second sample: carried nibble times 256 plus the third byte. Continuing
                        // the example with third byte 0x56: 2 * 256 + 86 - 2048 = -1450.
                        result = F + S;
                        F_S2 = result - 2048;
                        dataSave.data2.add(String.valueOf((int) F_S2));
                        // With TDNUM 1 both samples of a group go to key 0 in order; otherwise the
                        // second forms its own trace on key 1.
                        if (TDNUM == 1) {
                            map.get(0).add(F_S2);
                        } else {
                            map.get(1).add(F_S2);
                        }
                        sampleCount++;
                        if (sampleCount % 8 == 0) {
                            sampleCount = 0;
                        }
                        break;
                    case 3:
                        F = dst;
                        break;
                    case 4:
                        S = dst;
                        // Third and fourth samples of a six-byte group, decoded the same way, go
                        // to keys 6 and 7 and to the DataSave lists data3 and data4.
                        ArrayList<Float> IIList = map.get(6);
                        float F_S4 = ((S & 0xF0) >> 4) * 256 + F - 2048;
                        IIList.add(F_S4);
                        dataSave.data3.add(String.valueOf((int) F_S4));
                        F = (dst & 0x0F) * 256;
                        break;
                    case 5:
                        S = dst;
                        result = F + S;
                        float F_S5 = result - 2048;
                        dataSave.data4.add(String.valueOf((int) F_S5));
                        // With TDNUM 3 the fourth sample joins key 0 instead of key 7.
                        if (TDNUM == 3) {
                            map.get(0).add(F_S5);
                        } else {
                            map.get(7).add(F_S5);
                        }
                        break;
                }
            }
        } catch (Exception e) {

        }
        // An exception, such as an index past the end of temp, ends decoding; the map holds the
        // samples added before it.
        return map;
    }

    /**
     * 获取10进制整形数据
     */
    private int[] changeNumber(byte[] temp) {
        // Widens each signed byte to 0-255, so 0xAA becomes 170 instead of -86.
        int[] number = new int[temp.length];
        for (int i = 0; i < temp.length; i++) {
            number[i] = temp[i] & 0xff;
        }
        return number;
    }

    /**
     * 计算3导的另外3导
     */
    private void convert3LeadTo6Lead(Map<Integer, ArrayList<Float>> mapSrc) {
        ArrayList<Float> leadI = mapSrc.get(0);
        ArrayList<Float> leadII = mapSrc.get(1);
        ArrayList<Float> leadIII = mapSrc.get(2);
        ArrayList<Float> leadAVR = mapSrc.get(3);
        ArrayList<Float> leadAVL = mapSrc.get(4);
        ArrayList<Float> leadAVF = mapSrc.get(5);
        for (int i = 0; i < leadI.size(); i++) {
            float iii = leadII.get(i) - leadI.get(i);
            float avr = -(-(leadI.get(i) + leadII.get(i)) / 2f);//aVR需要取反
            float avl = -(leadI.get(i) - leadII.get(i) / 2f);//aVL需要取反
            float avf = leadII.get(i) - leadI.get(i) / 2f;
            leadIII.add(iii);
            leadAVR.add(avr);
            leadAVL.add(avl);
            leadAVF.add(avf);
        }
    }


    /**
     * 读取信号强度
     */
    public void readRssi(String mac) {
        ClientManager.getClient().readRssi(mac, new BleReadRssiResponse() {
            @Override
            public void onResponse(int code, Integer rssi) {
            }
        });
    }

    /**
     * Disconnects the bound device; does nothing when no address is bound.
     */
    public void close() {
        if (TextUtils.isEmpty(bindMac)) {
            return;
        }
        closeDevice(bindMac);
    }

    /**
     * Marks the address as down and removes the status listener before disconnecting, so
     * mConnectStatusListener does not also report this disconnect; state 1 is posted here instead.
     */
    public void closeDevice(String mac) {
        connState.put(mac, false);
        Log.d("debug", "closeDevice: " + mac);
        ClientManager.getClient().unregisterConnectStatusListener(mac, mConnectStatusListener);
        ClientManager.getClient().disconnect(mac);
        DeviceConnState deviceConnState = new DeviceConnState();
        deviceConnState.mac = mac;
        deviceConnState.connState = 1;
        EventBus.getDefault().post(deviceConnState);
    }

    /**
     * True only when the bound address has an entry and it is true; an address never seen gives
     * false.
     */
    public boolean getConnStateByMac() {
        synchronized (connState) {
            return connState.get(bindMac) != null && connState.get(bindMac);
        }
    }

    /**
     * Sends a frame to the bound device in writes of at most 20 bytes, sleeping 100 ms after each
     * full piece, so it blocks the caller. Example: the 21-byte user-info frame goes as one
     * 20-byte write, a pause, and a 1-byte write. Without a bound address nothing is sent.
     */
    public void writeEMS(byte[] cmdByte) {
        if (TextUtils.isEmpty(bindMac)) {
            Log.d("debug", "本地MAC: " + "null");
            return;
        }

        if (cmdByte.length <= 20) {
            getInstance().write(bindMac, cmdByte);
        } else {
            // 20 bytes is the payload of one write at the default BLE MTU of 23.
            int page = cmdByte.length / 20;
            int lastPage = cmdByte.length % 20;
            byte[] pack = null;
            for (int i = 0; i < page; i++) {
                pack = new byte[20];
                System.arraycopy(cmdByte, 20 * i, pack, 0, 20);
                getInstance().write(bindMac, pack);
                SystemClock.sleep(100);
            }
            if (lastPage != 0) {
                pack = new byte[lastPage];
                System.arraycopy(cmdByte, 20 * page, pack, 0, lastPage);
                getInstance().write(bindMac, pack);
            }
        }
    }

    /**
     * 计算异或
     */
    private byte calculateXor(byte[] data) {
        // XOR of everything from the command byte up to, but not including, the last byte, which
        // is where the check byte goes; the two AA bytes are left out. Example: AA AA 16 00 gives
        // 0x16 ^ 0x00 = 0x16.
        byte xor = data[2];
        for (int i = 3; i < data.length - 1; i++) {
            xor = (byte) (xor ^ data[i]);
        }
        return xor;
    }

    /**
     * write ble
     */
    public void write(String mac, byte[] cmdByte) {
        // Writes one piece to service 0xbf01, characteristic 0xbf03; the write result is ignored,
        // so a failed write is not reported.
        Log.e("holter", "onWrite: " + ByteUtils.toHexString(cmdByte, " "));

        ClientManager.getClient().write(mac, UUIDUtils.makeUUID(0xbf01), UUIDUtils.makeUUID(0xbf03), cmdByte, new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
            }
        });
    }

    public void sendOSSettingCommand(byte mode) {
        // Command 0x40 with a one-byte mode payload.
        byte[] cmdByte = new byte[6];
        cmdByte[0] = (byte) 0xAA;
        cmdByte[1] = (byte) 0xAA;
        cmdByte[2] = (byte) 0x40;
        cmdByte[3] = (byte) 1;
        cmdByte[4] = mode;
        cmdByte[5] = calculateXor(cmdByte);
        DevManager.getInstance().writeEMS(cmdByte);
    }

    /**
     * 心电导联配置
     */
    public void sendChannelSettingCommand(byte mode) {
        // Command 0x30 with a one-byte mode; a reply whose first payload byte is 1 to 8 sets
        // isFour.
        byte[] cmdByte = new byte[6];
        cmdByte[0] = (byte) 0xAA;
        cmdByte[1] = (byte) 0xAA;
        cmdByte[2] = (byte) 0x30;
        cmdByte[3] = (byte) 1;
        cmdByte[4] = mode;
        cmdByte[5] = calculateXor(cmdByte);
        DevManager.getInstance().writeEMS(cmdByte);
    }

    /**
     * 获取版本号
     */
    public void sendVersion() {
        // Empty-payload request; the 0x16 reply fills deviceVersion.
        byte[] cmdByte = new byte[5];
        cmdByte[0] = (byte) 0xAA;
        cmdByte[1] = (byte) 0xAA;
        cmdByte[2] = (byte) 0x16;
        cmdByte[3] = (byte) 0;
        cmdByte[4] = calculateXor(cmdByte);
        DevManager.getInstance().writeEMS(cmdByte);
    }

    public synchronized int getUploadMode() {
        return uploadMode;
    }

    public synchronized void setUploadMode(int uploadMode) {
        this.uploadMode = uploadMode;
    }

    /**
     * Upload interval index last passed to sendUploadTime, 0 to 3; starts at 3.
     */
    private int uploadMode = 3;

    public void sendUploadTime(int time) {
        // Clears the confirmation first so isTimeSetIsOk stays false until the device's 0x52
        // reply.
        setTimeSetIsOk(false);
        setUploadMode(time);
        byte[] cmdByte = new byte[6];
        cmdByte[0] = (byte) 0xAA;
        cmdByte[1] = (byte) 0xAA;
        cmdByte[2] = 0x52;
        cmdByte[3] = 0x1;
        // Index to payload byte: 0 gives 0, 1 gives 2, 2 gives 60 and 3 gives 127; any other index
        // leaves the byte at 0.
        if (time == 0) {
            cmdByte[4] = (byte) 0;
        } else if (time == 1) {
            cmdByte[4] = (byte) 2;
        } else if (time == 2) {
            cmdByte[4] = (byte) 60;
        } else if (time == 3) {
            cmdByte[4] = (byte) 127;
        }
        cmdByte[5] = calculateXor(cmdByte);
        DevManager.getInstance().writeEMS(cmdByte);
    }


    /**
     * Sends two frames one second apart, blocking the caller: 0x60 with the user access id, then
     * 0x61 with the current local date and time.
     */
    public void sendHolterUserInfoCommand() {
        byte[] cmdByte = new byte[21];
        cmdByte[0] = (byte) 0xAA;
        cmdByte[1] = (byte) 0xAA;
        cmdByte[2] = 0x60;
        cmdByte[3] = 0x10;
        // Falls back to the cached access_id when the static field is empty.
        if (TextUtils.isEmpty(User.access_id)) {
            User.access_id = ACache.get(MyApplication.getInstance()).getAsString("access_id");
        }
        byte[] user = ByteUtils.stringToBytes(User.access_id);
        Log.d("userId", "" + user.length);
        // The payload is 16 bytes (length byte 0x10); a shorter id leaves the rest zero.
        for (int i = 0; i < user.length; i++) {
            cmdByte[i + 4] = user[i];
        }
        cmdByte[cmdByte.length - 1] = calculateXor(cmdByte);
        DevManager.getInstance().writeEMS(cmdByte);
        SystemClock.sleep(1000);
        byte[] cmdByte2 = new byte[11];
        cmdByte2[0] = (byte) 0xAA;
        cmdByte2[1] = (byte) 0xAA;
        cmdByte2[2] = 0x61;
        cmdByte2[3] = 0x6;

        Date date = new Date(System.currentTimeMillis());
        // Date.getYear counts from 1900, so subtracting 100 gives years since 2000; getMonth is
        // zero-based, hence the +1.
        cmdByte2[4] = (byte) (date.getYear() - 100);
        cmdByte2[5] = (byte) (date.getMonth() + 1);
        cmdByte2[6] = (byte) (date.getDate());
        cmdByte2[7] = (byte) (date.getHours());
        cmdByte2[8] = (byte) (date.getMinutes());
        cmdByte2[9] = (byte) (date.getSeconds());
        cmdByte2[10] = calculateXor(cmdByte2);
        DevManager.getInstance().writeEMS(cmdByte2);
    }

    public void sendWifiSSID(String ssid) {
        // SSID bytes in the platform default charset, with the length byte set to their count;
        // frames over 20 bytes are split by writeEMS. Example: an 8-byte name gives a 13-byte
        // frame.
        byte[] buffer = ssid.getBytes();
        byte[] cmdByte = new byte[4 + buffer.length + 1];
        cmdByte[0] = (byte) 0xAA;
        cmdByte[1] = (byte) 0xAA;
        cmdByte[2] = (byte) 0xB1;
        cmdByte[3] = (byte) buffer.length;
        for (int i = 0; i < buffer.length; i++) {
            cmdByte[i + 4] = buffer[i];
        }
        cmdByte[cmdByte.length - 1] = calculateXor(cmdByte);
        DevManager.getInstance().writeEMS(cmdByte);
    }

    public void sendWifiPass(String password) {
        // Same layout as sendWifiSSID under command 0xB2.
        byte[] buffer = password.getBytes();
        byte[] cmdByte = new byte[4 + buffer.length + 1];
        cmdByte[0] = (byte) 0xAA;
        cmdByte[1] = (byte) 0xAA;
        cmdByte[2] = (byte) 0xB2;
        cmdByte[3] = (byte) buffer.length;
        for (int i = 0; i < buffer.length; i++) {
            cmdByte[i + 4] = buffer[i];
        }
        cmdByte[cmdByte.length - 1] = calculateXor(cmdByte);

        DevManager.getInstance().writeEMS(cmdByte);
    }

    public void sendWifiConn() {
        // Empty-payload command 0xB3; like the other 0xB0 to 0xB5 commands, its reply is posted
        // whole as a WifiCmdResponse.
        byte[] cmdByte = new byte[5];
        cmdByte[0] = (byte) 0xAA;
        cmdByte[1] = (byte) 0xAA;
        cmdByte[2] = (byte) 0xB3;
        cmdByte[3] = (byte) 0;
        cmdByte[4] = calculateXor(cmdByte);
        DevManager.getInstance().writeEMS(cmdByte);
    }

    public void getWifiConn() {
        // Empty-payload command 0xB0.
        byte[] cmdByte = new byte[5];
        cmdByte[0] = (byte) 0xAA;
        cmdByte[1] = (byte) 0xAA;
        cmdByte[2] = (byte) 0xB0;
        cmdByte[3] = (byte) 0;
        cmdByte[4] = calculateXor(cmdByte);
        DevManager.getInstance().writeEMS(cmdByte);
    }

    public void getWifiName() {
        // Empty-payload command 0xB5.
        byte[] cmdByte = new byte[5];
        cmdByte[0] = (byte) 0xAA;
        cmdByte[1] = (byte) 0xAA;
        cmdByte[2] = (byte) 0xB5;
        cmdByte[3] = (byte) 0;
        cmdByte[4] = calculateXor(cmdByte);
        DevManager.getInstance().writeEMS(cmdByte);
    }


    public void sendUnWifiConn() {
        // Empty-payload command 0xB4.
        byte[] cmdByte = new byte[5];
        cmdByte[0] = (byte) 0xAA;
        cmdByte[1] = (byte) 0xAA;
        cmdByte[2] = (byte) 0xB4;
        cmdByte[3] = (byte) 0;
        cmdByte[4] = calculateXor(cmdByte);
        DevManager.getInstance().writeEMS(cmdByte);
    }


    public void sendHolterTimeCommand(int min, int hour) {
        // Command 0x50 with payload 1, hour, minute; the bytes put hour before minute, the reverse
        // of the parameter order.
        byte[] sendByte = new byte[8];
        sendByte[0] = (byte) 0xAA;
        sendByte[1] = (byte) 0xAA;
        sendByte[2] = 0x50;
        sendByte[3] = 0x3;
        sendByte[4] = 0x1;
        sendByte[5] = (byte) hour;
        sendByte[6] = (byte) min;
        sendByte[sendByte.length - 1] = calculateXor(sendByte);
        DevManager.getInstance().writeEMS(sendByte);
    }


    public void sendLeadSelectionCommand(int mode) {
        // Command 0x70 repeats the same mode in all four payload bytes; replies are only logged.
        byte[] sendByte = new byte[9];
        sendByte[0] = (byte) 0xAA;
        sendByte[1] = (byte) 0xAA;
        sendByte[2] = 0x70;
        sendByte[3] = 0x4;
        sendByte[4] = (byte) mode;
        sendByte[5] = (byte) mode;
        sendByte[6] = (byte) mode;
        sendByte[7] = (byte) mode;
        sendByte[sendByte.length - 1] = calculateXor(sendByte);
        DevManager.getInstance().writeEMS(sendByte);
    }

    public void sendStopHolterTimeCommand(int min, int hour) {
        // Same frame as sendHolterTimeCommand with a first payload byte of 0.
        byte[] sendByte = new byte[8];
        sendByte[0] = (byte) 0xAA;
        sendByte[1] = (byte) 0xAA;
        sendByte[2] = 0x50;
        sendByte[3] = 0x3;
        sendByte[4] = 0x0;
        sendByte[5] = (byte) hour;
        sendByte[6] = (byte) min;
        sendByte[sendByte.length - 1] = calculateXor(sendByte);
        DevManager.getInstance().writeEMS(sendByte);
    }


    public void getHolterTimeCommand() {
        // Empty 0x51 request; the reply posts ECGModeSettingData and sets isHolter.
        byte[] sendByte = new byte[5];
        sendByte[0] = (byte) 0xAA;
        sendByte[1] = (byte) 0xAA;
        sendByte[2] = 0x51;
        sendByte[3] = 0x0;
        sendByte[sendByte.length - 1] = calculateXor(sendByte);
        DevManager.getInstance().writeEMS(sendByte);
    }

    /**
     * 同步时间
     */
    public void sendSyncTimeCommand() {
        // Empty-payload command 0x10.
        byte[] sendByte = new byte[5];
        sendByte[0] = (byte) 0xAA;
        sendByte[1] = (byte) 0xAA;
        sendByte[2] = 0x10;
        sendByte[3] = 0x0;
        sendByte[sendByte.length - 1] = calculateXor(sendByte);
        DevManager.getInstance().writeEMS(sendByte);
    }

    /**
     * EMS设置时间
     */
    public void sendSetTimeCommand(final long time) {
        // Command 0x20 with the given time split into six bytes, using the same year and month
        // offsets as the 0x61 frame.
        Date date = new Date(time);
        byte[] sendByte = new byte[11];
        sendByte[0] = (byte) 0xAA;
        sendByte[1] = (byte) 0xAA;
        sendByte[2] = 0x20;
        sendByte[3] = 0x6;
        sendByte[4] = (byte) (date.getYear() - 100);
        sendByte[5] = (byte) (date.getMonth() + 1);
        sendByte[6] = (byte) date.getDate();
        sendByte[7] = (byte) date.getHours();
        sendByte[8] = (byte) date.getMinutes();
        sendByte[9] = (byte) date.getSeconds();
        sendByte[10] = calculateXor(sendByte);
        DevManager.getInstance().writeEMS(sendByte);
    }


    /**
     * Sequence byte of the last wave frame; -1 until the first one is seen.
     */
    int tempIndex = -1;

    /**
     * Next expected sequence number: values 0 to 127 step up by one, so 127 is followed by 128,
     * and 128 or any other out-of-range value by 0.
     */
    int addOne(int len) {
        if (len >= 0 && len < 128) {
            return (len + 1);
        } else {
            return 0;
        }
    }

    /**
     * Picks the first matching device of a scan: with a bound address only that address counts,
     * otherwise the first device whose name starts with ECG. A match posts scan state 2 with its
     * address and stops the search.
     */
    SearchResponse searchResponse = new SearchResponse() {
        @Override
        public void onSearchStarted() {
            BluetoothLog.w("MainActivity.onSearchStarted");
            Log.d("debug", "开始搜索");
        }

        @Override
        public void onDeviceFounded(SearchResult device) {
            // Only logs; the selection is made below.
            if (device.getName().contains("ECG")) {
                Log.d("debug", "onDeviceFounded: " + device.getAddress());

            }

            if (!TextUtils.isEmpty(bindMac)) {
                // The size check keeps later results from replacing the first match before the
                // stop takes effect.
                if (mSearchDevices.size() == 0 && device != null && bindMac.equals(device.getAddress())) {
                    mSearchDevices.add(device);
                    Log.d("qq", "onDeviceFounded: ");
                    DeviceScannState deviceScannState = new DeviceScannState();
                    deviceScannState.mac = device.getAddress();
                    deviceScannState.scannState = 2;
                    EventBus.getDefault().post(deviceScannState);
                    stopScan();
                }
            } else {
                if (mSearchDevices.size() == 0 && device != null
                        && !TextUtils.isEmpty(device.getName()) && device.getName().startsWith("ECG")) {
                    mSearchDevices.add(device);
                    DeviceScannState deviceScannState = new DeviceScannState();
                    deviceScannState.mac = device.getAddress();
                    deviceScannState.scannState = 2;
                    EventBus.getDefault().post(deviceScannState);
                    stopScan();
                }
            }
        }

        @Override
        public void onSearchStopped() {
            Log.d("debug", "onSearchStopped: " + mSearchDevices.toString());
            // State 1 means nothing matched during the search.
            if (mSearchDevices != null && mSearchDevices.size() == 0) {

                DeviceScannState deviceScannState = new DeviceScannState();
                deviceScannState.scannState = 1;
                EventBus.getDefault().post(deviceScannState);
            }
        }

        @Override
        public void onSearchCanceled() {
            Log.d("debug", "onSearchCanceled: " + mSearchDevices.toString());
            // Same no-match report when the search is cancelled.
            if (mSearchDevices != null && mSearchDevices.size() == 0) {
                DeviceScannState deviceScannState = new DeviceScannState();
                deviceScannState.scannState = 1;
                EventBus.getDefault().post(deviceScannState);
            }
        }
    };
}
