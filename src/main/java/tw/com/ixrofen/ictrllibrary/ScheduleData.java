/*
 * Carries one schedule record as nine string fields with no parsing, defaults or checks. Every
 * setter stores its argument as given, and every getter returns the stored reference, so a field
 * that was never set stays null.
 */
package tw.com.ixrofen.ictrllibrary;

/**
 * One schedule record of a controller, all fields as the relay's text.
 */
public class ScheduleData {
    /**
     * The time, the days and the rest keep the relay's text form; any conversion to numbers is
     * left to the caller.
     */
    private String time;
    private String active;
    private String command;
    private String days;
    private String bank;
    private String button;
    private String timezone;
    private String id;
    private String mac;

    public String getTime() {
        return this.time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getActive() {
        return this.active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getCommand() {
        return this.command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getDays() {
        return this.days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getBank() {
        return this.bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public void setButton(String button) {
        this.button = button;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMac() {
        return this.mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
