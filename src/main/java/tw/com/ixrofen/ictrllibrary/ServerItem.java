package tw.com.ixrofen.ictrllibrary;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * One TCP connection to the relay. connectServer opens it and authenticates: it sends the line
 * {"cmd":"auth","user":apiUser,"key":apiKey} and reads one reply line {"result":int}. After that
 * the streams belong to the caller.
 */
public class ServerItem {
    /** Connect and handshake timeout, in ms. */
    private static final int CONNECT_TIMEOUT = 5000;

    private String serverIp;
    private Integer serverPort;
    private String apiUser;
    private String apiKey;
    private Socket socket;
    private InputStream inputStream;
    private OutputStream outputStream;
    private DataInputStream dataInputStream;
    private DataOutputStream dataOutputStream;

    public ServerItem(String ip, Integer port, String apiUser, String apiKey) {
        this.serverIp = ip;
        this.serverPort = port;
        this.apiUser = apiUser;
        this.apiKey = apiKey;
    }

    /**
     * @return 0 when connected and authenticated, the relay's result code when it refused the
     * credentials (8 = auth error), -1 when the relay could not be reached or answered nothing.
     */
    public int connectServer() {
        try {
            this.socket = new Socket();
            this.socket.connect(new InetSocketAddress(this.serverIp, this.serverPort), CONNECT_TIMEOUT);
            this.inputStream = this.socket.getInputStream();
            this.outputStream = this.socket.getOutputStream();
            this.dataInputStream = new DataInputStream(this.inputStream);
            this.dataOutputStream = new DataOutputStream(this.outputStream);

            JSONObject auth = new JSONObject();
            auth.put("cmd", "auth");
            auth.put("user", this.apiUser);
            auth.put("key", this.apiKey);
            this.outputStream.write((auth.toString() + "\n").getBytes(StandardCharsets.UTF_8));
            this.outputStream.flush();

            this.socket.setSoTimeout(CONNECT_TIMEOUT);
            String reply = readLine();
            this.socket.setSoTimeout(0);
            if (reply == null) {
                this.socket.close();
                return -1;
            }
            int result = new JSONObject(reply).getInt("result");
            if (result != 0) {
                this.socket.close();
            }
            return result;
        } catch (IOException | JSONException e) {
            System.err.println("Can't connect to server! " + e);
            try {
                this.socket.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            return -1;
        }
    }

    /** Reads one line byte by byte, so nothing after it is taken from the stream. */
    private String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = this.inputStream.read()) != -1) {
            if (c == '\n') {
                return line.toString("UTF-8");
            }
            line.write(c);
        }
        return null;
    }

    public Socket getSocket() {
        return this.socket;
    }

    public InputStream getInputStream() {
        return this.inputStream;
    }

    public OutputStream getOutputStream() {
        return this.outputStream;
    }

    public DataInputStream getDataInputStream() {
        return this.dataInputStream;
    }

    public DataOutputStream getDataOutputStream() {
        return this.dataOutputStream;
    }
}
