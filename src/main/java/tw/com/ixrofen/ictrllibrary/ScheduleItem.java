/*
 * Talks to a schedule server over short-lived socket connections to list, delete and save timed
 * device commands. Each public operation builds a ServerItem from the stored address and
 * credentials and connects. It then sends an opening byte sequence and checks the server's reply
 * before sending one writeUTF payload and reading the answer. The stream fields are overwritten by
 * every call, so one instance carries only the latest connection. getScheduleList hands the
 * collected hex reply to parseMessage, and saveScheduleToServer turns a command code into a name
 * through getCmdNameForHex, which reads the tables that fillDeviceCommandMap builds in the
 * constructor.
 */
package tw.com.ixrofen.ictrllibrary;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class ScheduleItem {
    /**
     * Bank numbers as stored in a schedule's bank field; getCmdNameForHex switches on them to pick
     * a command table, e.g. bank 5 selects acCommandMap.
     */
    public static final int DEVICE_AC = 5;
    public static final int DEVICE_AUX = 4;
    public static final int DEVICE_DVD = 3;
    public static final int DEVICE_IROBOT = 6;
    public static final int DEVICE_TOP = 2;
    public static final int DEVICE_TV = 1;
    /**
     * Each device table maps a two-character code, cut from positions 4 to 6 of a schedule
     * command, to the command name sent to the server.
     */
    private Map<String, String> acCommandMap;
    private String apiKey;
    private String apiUser;
    private Map<String, String> auxCommandMap;
    /**
     * The four stream fields are reassigned from the ServerItem on each call and closed before the
     * main paths return; they hold no connection between calls.
     */
    private DataInputStream dataInputStream;
    private DataOutputStream dataOutputStream;
    private Map<String, String> dvdCommandMap;
    private Map<String, String> iRobotCommandMap;
    private InputStream inputStream;
    private OutputStream outputStream;
    private String serverIp;
    private Integer serverPort;
    private Map<String, String> topCommandMap;
    private Map<String, String> tvCommandMap;

    /**
     * Builds the command tables at once, so getCmdNameForHex works on the first save.
     */
    public ScheduleItem(String ip, Integer port, String usr, String key) {
        this.serverIp = ip;
        this.serverPort = port;
        this.apiUser = usr;
        this.apiKey = key;
        fillDeviceCommandMap();
    }

    public String getServerIp() {
        return this.serverIp;
    }

    public Integer getServerPort() {
        return this.serverPort;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public void setServerPort(Integer serverPort) {
        this.serverPort = serverPort;
    }

    /**
     * Returns null on any connect, handshake or read failure and the parsed list otherwise; the
     * reply to the opening bytes must match a fixed hex string before the device MAC is sent.
     */
    public List<ScheduleData> getScheduleList(DeviceItem tmpDevice) {
        String receivedData = "";
        ServerItem tmpServerItem = new ServerItem(this.serverIp, this.serverPort, this.apiUser, this.apiKey);
        byte[] recvBuffer = new byte[1024];
        // connectServer reports success with 0; any other value aborts before the streams are
        // touched.
        if (tmpServerItem.connectServer() != 0) {
            return null;
        }
        this.outputStream = tmpServerItem.getOutputStream();
        this.inputStream = tmpServerItem.getInputStream();
        this.dataOutputStream = tmpServerItem.getDataOutputStream();
        this.dataInputStream = tmpServerItem.getDataInputStream();
        try {
            // The opening bytes go out first, and the MAC is sent only after the server answers
            // them as expected.
            this.dataOutputStream.write(new byte[]{});
        } catch (IOException e4) {
            e4.printStackTrace();
            System.err.println("Can't send data to server!");
            return null;
        }
        int retVal2;
        try {
            retVal2 = this.inputStream.read(recvBuffer);
        } catch (IOException e) {
            e.printStackTrace();
            System.err.println("Can't read data from server!");
            return null;
        }
        System.out.println("Bytes received: ===== " + retVal2);
        // The whole 1024-byte buffer is converted, including bytes this read left unfilled, and
        // must equal the expected reply.
        if (!CommonModules.byteArrayToHexString(recvBuffer).equals("")) {
            return null;
        }
        try {
            // writeUTF prefixes the MAC with a two-byte length, as DataOutputStream defines.
            this.dataOutputStream.writeUTF(tmpDevice.getDeviceMac());
        } catch (IOException e3) {
            e3.printStackTrace();
            System.err.println("Can't send data to server!");
            return null;
        }
        // Counts only bytes actually read, for the total logged after the loop.
        int bytesTotally = 0;
        // Collect hex-encoded chunks until the end marker shows up
        while (!receivedData.contains("")) {
            // A fresh zero-filled buffer per pass keeps bytes from an earlier read out of this
            // pass's hex log.
            byte[] recvBuffer2 = new byte[1024];
            try {
                int retVal3 = this.inputStream.read(recvBuffer2);
                // The server closed the stream before the end marker.
                if (retVal3 < 0) throw new EOFException();
                bytesTotally += retVal3;
                System.out.println("Bytes received: ===== " + retVal3);
                System.out.println("========BUFFER str: " + CommonModules.byteArrayToHexString(recvBuffer2));
                // Only the bytes this read filled are kept.
                receivedData = receivedData + CommonModules.byteArrayToHexString(Arrays.copyOf(recvBuffer2, retVal3));
            } catch (IOException e) {
                e.printStackTrace();
                System.err.println("Error while reading data from server!");
                return null;
            }
        }
        System.out.println("bytes totally: " + bytesTotally);
        System.out.println("complete list data received: " + receivedData);
        // Streams and socket are closed before parsing; a close failure is only logged, and the
        // data already received is still parsed.
        try {
            this.inputStream.close();
            this.outputStream.close();
            this.dataInputStream.close();
            this.dataOutputStream.close();
            tmpServerItem.getSocket().close();
        } catch (IOException e2) {
            e2.printStackTrace();
            System.err.println("Error while closing connection!");
        }
        return parseMessage(receivedData, tmpDevice.getDeviceMac());
    }

    /**
     * Decodes the hex text two digits at a time into characters, drops the first four characters,
     * then splits records on #END followed by A1FA or DONE. Each record is split on '#' and needs
     * at least eight fields: time, active, command, days, bank, button, timezone and id, in that
     * order. The MAC comes from the caller, not from the reply.
     */
    private List<ScheduleData> parseMessage(String receivedData, String mMac) {
        List<ScheduleData> mScheduleList = new ArrayList<>();
        StringBuilder output = new StringBuilder();
        for (int i = 0; i < receivedData.length(); i += 2) {
            // Example: the pair "41" parses as 65 and is appended as 'A'; the input length must be
            // even, or the last substring throws.
            String str = receivedData.substring(i, i + 2);
            output.append((char) Integer.parseInt(str, 16));
        }
        // String.split drops trailing empty pieces, so a marker at the very end of the text adds
        // no extra record.
        for (String sData : output.toString().substring(4).split("#END(A1FA|DONE)")) {
            String[] arrTmpData = sData.split("#");
            // A new ScheduleData is appended and then filled through the last index of the list.
            mScheduleList.add(new ScheduleData());
            mScheduleList.get(mScheduleList.size() - 1).setTime(arrTmpData[0]);
            mScheduleList.get(mScheduleList.size() - 1).setActive(arrTmpData[1]);
            mScheduleList.get(mScheduleList.size() - 1).setCommand(arrTmpData[2]);
            mScheduleList.get(mScheduleList.size() - 1).setDays(arrTmpData[3]);
            mScheduleList.get(mScheduleList.size() - 1).setBank(arrTmpData[4]);
            mScheduleList.get(mScheduleList.size() - 1).setButton(arrTmpData[5]);
            mScheduleList.get(mScheduleList.size() - 1).setTimezone(arrTmpData[6]);
            mScheduleList.get(mScheduleList.size() - 1).setId(arrTmpData[7]);
            mScheduleList.get(mScheduleList.size() - 1).setMac(mMac);
        }
        return mScheduleList;
    }

    /**
     * Sends the given key after the handshake and maps the server's single reply to a status
     * string; CONN_ERROR covers connect, handshake and I/O failures.
     */
    public String deleteSchedule(String key) {
        ServerItem tmpServerItem = new ServerItem(this.serverIp, this.serverPort, this.apiUser, this.apiKey);
        byte[] recvBuffer = new byte[1024];
        if (tmpServerItem.connectServer() != 0) {
            return "CONN_ERROR";
        }
        this.outputStream = tmpServerItem.getOutputStream();
        this.inputStream = tmpServerItem.getInputStream();
        this.dataOutputStream = tmpServerItem.getDataOutputStream();
        this.dataInputStream = tmpServerItem.getDataInputStream();
        try {
            this.dataOutputStream.write(new byte[]{});
            // The read count is ignored; the whole buffer is compared, as in getScheduleList.
            this.inputStream.read(recvBuffer);
            if (!CommonModules.byteArrayToHexString(recvBuffer).equals("")) {
                return "CONN_ERROR";
            }
            try {
                this.dataOutputStream.writeUTF(key);
                this.inputStream.read(recvBuffer);
                // The reply is already in recvBuffer, so the connection is closed before the reply
                // is classified.
                this.inputStream.close();
                this.outputStream.close();
                this.dataInputStream.close();
                this.dataOutputStream.close();
                tmpServerItem.getSocket().close();
                // Replies are tested in order and the first match wins; any other reply yields
                // DEL_OK.
                if (CommonModules.byteArrayToHexString(recvBuffer).contentEquals("")) {
                    return "DEL_ERROR";
                }
                if (!CommonModules.byteArrayToHexString(recvBuffer).contentEquals("")) {
                    return "";
                }
                return "DEL_OK";
            } catch (IOException e) {
                e.printStackTrace();
                System.err.println("Can't send data to DataOutputStream!");
                try {
                    this.inputStream.close();
                    this.outputStream.close();
                    this.dataOutputStream.close();
                    this.dataInputStream.close();
                    tmpServerItem.getSocket().close();
                    return "CONN_ERROR";
                } catch (IOException e2) {
                    e2.printStackTrace();
                    return "CONN_ERROR";
                }
            }
        } catch (IOException e3) {
            e3.printStackTrace();
            System.err.println("Can't send data to DataOutputStream!");
            try {
                this.inputStream.close();
                this.outputStream.close();
                this.dataOutputStream.close();
                this.dataInputStream.close();
                tmpServerItem.getSocket().close();
                return "CONN_ERROR";
            } catch (IOException closeError) {
                closeError.printStackTrace();
                return "CONN_ERROR";
            }
        }
    }

    /**
     * Checks the time and command, handshakes, then sends one '#'-joined record and maps the
     * server's reply to a status string. A null or empty id marks a new schedule; a set id is
     * appended to the record.
     */
    public String saveScheduleToServer(ScheduleData mSchedule) {
        ServerItem tmpServerItem = new ServerItem(this.serverIp, this.serverPort, this.apiUser, this.apiKey);
        byte[] recvBuffer = new byte[1024];
        // Example: "08:30" becomes "0830"; anything longer than four characters after removing
        // colons, such as "108:30", returns DATE_ERROR before connecting.
        String sTime = mSchedule.getTime().replace(":", "");
        if (sTime.length() > 4) {
            return "DATE_ERROR";
        }
        if (tmpServerItem.connectServer() != 0) {
            return "CONN_ERROR";
        }
        if (mSchedule.getCommand() == null || mSchedule.getCommand().equals("")) {
            return "CMD_ERROR";
        }
        // getBank must hold a decimal integer and the command at least six characters; a bank 1
        // command whose characters 4 to 6 are "11" resolves to VOLUP.
        String realCmdName = getCmdNameForHex(Integer.parseInt(mSchedule.getBank()), mSchedule.getCommand().substring(4, 6));
        if (realCmdName == null) {
            return "CMD_ERROR";
        }
        this.outputStream = tmpServerItem.getOutputStream();
        this.inputStream = tmpServerItem.getInputStream();
        this.dataOutputStream = tmpServerItem.getDataOutputStream();
        this.dataInputStream = tmpServerItem.getDataInputStream();
        try {
            // The opening bytes depend on whether the schedule already has an id.
            if (mSchedule.getId() == null || mSchedule.getId().equals("")) {
                this.dataOutputStream.write(new byte[]{});
            } else {
                this.dataOutputStream.write(new byte[]{});
            }
            // The byte count is only logged; the check below compares the whole buffer.
            int retVal = this.inputStream.read(recvBuffer);
            System.out.println("recv: " + retVal + " data: " + CommonModules.byteArrayToHexString(recvBuffer));
            if (!CommonModules.byteArrayToHexString(recvBuffer).contentEquals("")) {
                this.dataInputStream.close();
                this.dataOutputStream.close();
                this.inputStream.close();
                this.outputStream.close();
                tmpServerItem.getSocket().close();
                return "CONN_ERROR";
            }
            // The offset sent is the default time zone's raw offset in whole hours, plus one
            // during daylight time; TimeUnit.convert truncates, so 28800000 ms gives 8 and
            // 19800000 ms gives 5.
            TimeZone tz = new GregorianCalendar().getTimeZone();
            long currOffset = TimeUnit.HOURS.convert(tz.getRawOffset(), TimeUnit.MILLISECONDS);
            if (tz.inDaylightTime(new Date())) {
                System.out.println("daylight true");
                currOffset++;
            }
            // Fields are joined with '#' in this order: MAC, time, active flag with days, bank,
            // command name, raw command, offset.
            String sScheduleData = mSchedule.getMac() + "#" + sTime + "#" + mSchedule.getActive() + "" + mSchedule.getDays() + "#" + mSchedule.getBank() + "#" + realCmdName + "#" + mSchedule.getCommand() + "#" + currOffset + "#";
            if (!(mSchedule.getId() == null || mSchedule.getId().equals(""))) {
                sScheduleData = sScheduleData + mSchedule.getId() + "#";
            }
            System.out.println("full_data: " + sScheduleData);
            this.dataOutputStream.writeUTF(sScheduleData);
            int retVal2 = this.inputStream.read(recvBuffer);
            System.out.println("Bytes received: ===== " + retVal2);
            System.out.println("========BUFFER str: " + CommonModules.byteArrayToHexString(recvBuffer));
            this.dataOutputStream.close();
            this.dataInputStream.close();
            this.inputStream.close();
            this.outputStream.close();
            tmpServerItem.getSocket().close();
            // Checks run in order after the connection is closed; a reply matching none of them
            // reaches the final return.
            if (CommonModules.byteArrayToHexString(recvBuffer).contentEquals("")) {
                return "";
            }
            if (CommonModules.byteArrayToHexString(recvBuffer).contentEquals("")) {
                return "ERROR";
            }
            if (CommonModules.byteArrayToHexString(recvBuffer).contentEquals("")) {
                return "";
            }
            if (CommonModules.byteArrayToHexString(recvBuffer).contentEquals("")) {
                return "ED_ERR";
            }
            return "";
        } catch (IOException e) {
            e.printStackTrace();
            System.err.println("Error writing to DataOutputStream!");
            return "CONN_ERROR";
        }
    }

    /**
     * Returns null for an unknown bank or for a code missing from that bank's table, which the
     * caller turns into CMD_ERROR.
     */
    private String getCmdNameForHex(int bank, String hexCmd) {
        switch (bank) {
            case DEVICE_TV:
                return this.tvCommandMap.get(hexCmd);
            case DEVICE_TOP:
                return this.topCommandMap.get(hexCmd);
            case DEVICE_DVD:
                return this.dvdCommandMap.get(hexCmd);
            case DEVICE_AUX:
                return this.auxCommandMap.get(hexCmd);
            case DEVICE_AC:
                return this.acCommandMap.get(hexCmd);
            case DEVICE_IROBOT:
                return this.iRobotCommandMap.get(hexCmd);
            default:
                return null;
        }
    }

    /**
     * Fills one HashMap per bank; HashMap.put replaces the value for a key already present, so
     * when a key is put twice in one table, the later name is the one looked up.
     */
    private void fillDeviceCommandMap() {
        this.tvCommandMap = new HashMap<>();
        this.tvCommandMap.put("", "Power");
        this.tvCommandMap.put("", "Mute");
        this.tvCommandMap.put("11", "VOLUP");
        this.tvCommandMap.put("12", "VOLDOWN");
        this.tvCommandMap.put("", "CHUP");
        this.tvCommandMap.put("10", "CHDOWN");
        this.tvCommandMap.put("", "InputChange");
        this.tvCommandMap.put("46", "Bilingual");
        this.tvCommandMap.put("29", "");
        this.tvCommandMap.put("", "Zero");
        this.tvCommandMap.put("01", "One");
        this.tvCommandMap.put("02", "Two");
        this.tvCommandMap.put("03", "Three");
        this.tvCommandMap.put("04", "Four");
        this.tvCommandMap.put("05", "Five");
        this.tvCommandMap.put("06", "");
        this.tvCommandMap.put("07", "Seven");
        this.tvCommandMap.put("08", "Eight");
        this.tvCommandMap.put("09", "Nine");
        this.tvCommandMap.put("", "Input");
        this.topCommandMap = new HashMap<>();
        this.topCommandMap.put("", "Power");
        this.topCommandMap.put("", "Mute");
        this.topCommandMap.put("11", "VOLUP");
        this.topCommandMap.put("12", "VOLDOWN");
        this.topCommandMap.put("", "CHUP");
        this.topCommandMap.put("10", "CHDOWN");
        this.topCommandMap.put("15", "");
        this.topCommandMap.put("16", "FF");
        this.topCommandMap.put("13", "PLAY");
        this.topCommandMap.put("14", "STOP");
        this.topCommandMap.put("28", "SLEEP");
        this.topCommandMap.put("17", "");
        this.topCommandMap.put("19", "Return");
        this.topCommandMap.put("", "Zero");
        this.topCommandMap.put("01", "One");
        this.topCommandMap.put("02", "Two");
        this.topCommandMap.put("03", "Three");
        this.topCommandMap.put("04", "Four");
        this.topCommandMap.put("05", "Five");
        this.topCommandMap.put("06", "");
        this.topCommandMap.put("07", "Seven");
        this.topCommandMap.put("08", "Eight");
        this.topCommandMap.put("09", "Nine");
        this.dvdCommandMap = new HashMap<>();
        this.dvdCommandMap.put("", "Power");
        this.dvdCommandMap.put("", "Mute");
        this.dvdCommandMap.put("11", "VOLUP");
        this.dvdCommandMap.put("12", "VOLDOWN");
        this.dvdCommandMap.put("", "CHUP");
        this.dvdCommandMap.put("10", "CHDOWN");
        this.dvdCommandMap.put("15", "");
        this.dvdCommandMap.put("16", "FF");
        this.dvdCommandMap.put("", "Fast");
        this.dvdCommandMap.put("13", "PLAY");
        this.dvdCommandMap.put("14", "STOP");
        this.dvdCommandMap.put("28", "SLEEP");
        this.dvdCommandMap.put("17", "");
        this.dvdCommandMap.put("19", "Return");
        this.dvdCommandMap.put("", "Zero");
        this.dvdCommandMap.put("01", "One");
        this.dvdCommandMap.put("02", "Two");
        this.dvdCommandMap.put("03", "Three");
        this.dvdCommandMap.put("04", "Four");
        this.dvdCommandMap.put("05", "Five");
        this.dvdCommandMap.put("06", "");
        this.dvdCommandMap.put("07", "Seven");
        this.dvdCommandMap.put("08", "Eight");
        this.dvdCommandMap.put("09", "Nine");
        this.auxCommandMap = new HashMap<>();
        this.auxCommandMap.put("", "Power");
        this.auxCommandMap.put("", "Mute");
        this.auxCommandMap.put("11", "VOLUP");
        this.auxCommandMap.put("12", "VOLDOWN");
        this.auxCommandMap.put("", "CHUP");
        this.auxCommandMap.put("10", "CHDOWN");
        this.auxCommandMap.put("48", "Display");
        this.auxCommandMap.put("", "InputChange");
        this.auxCommandMap.put("13", "PLAY");
        this.auxCommandMap.put("15", "");
        this.auxCommandMap.put("16", "FF");
        this.auxCommandMap.put("23", "REC");
        this.auxCommandMap.put("19", "Return");
        this.auxCommandMap.put("", "Zero");
        this.auxCommandMap.put("01", "One");
        this.auxCommandMap.put("02", "Two");
        this.auxCommandMap.put("03", "Three");
        this.auxCommandMap.put("04", "Four");
        this.auxCommandMap.put("05", "Five");
        this.auxCommandMap.put("06", "");
        this.auxCommandMap.put("07", "Seven");
        this.auxCommandMap.put("08", "Eight");
        this.auxCommandMap.put("09", "Nine");
        // The AC table has its own code set, so "07" means TEMPD here but Seven in the TV table.
        this.acCommandMap = new HashMap<>();
        this.acCommandMap.put("", "ACPOWER");
        this.acCommandMap.put("06", "TEMPA");
        this.acCommandMap.put("07", "TEMPD");
        this.acCommandMap.put("05", "");
        this.acCommandMap.put("08", "MODE");
        this.acCommandMap.put("02", "WINDUD");
        this.acCommandMap.put("10", "TIMING");
        this.acCommandMap.put("22", "TURBO");
        this.acCommandMap.put("23", "ACSLEEP");
        this.acCommandMap.put("04", "WINDLR");
        // Codes in this table map to robot actions rather than digits, e.g. "01" is Dock and "11"
        // is Speed.
        this.iRobotCommandMap = new HashMap<>();
        this.iRobotCommandMap.put("", "Power");
        this.iRobotCommandMap.put("", "Auto");
        this.iRobotCommandMap.put("07", "Play");
        this.iRobotCommandMap.put("08", "Pause");
        this.iRobotCommandMap.put("", "Clean");
        this.iRobotCommandMap.put("09", "Spot");
        this.iRobotCommandMap.put("01", "Dock");
        this.iRobotCommandMap.put("", "Time");
        this.iRobotCommandMap.put("02", "");
        this.iRobotCommandMap.put("", "Path");
        this.iRobotCommandMap.put("11", "Speed");
        this.iRobotCommandMap.put("", "Mute");
        this.iRobotCommandMap.put("", "");
        this.iRobotCommandMap.put("", "Mode");
        this.iRobotCommandMap.put("03", "");
        this.iRobotCommandMap.put("04", "Down");
        this.iRobotCommandMap.put("05", "Left");
        this.iRobotCommandMap.put("06", "Right");
    }
}
