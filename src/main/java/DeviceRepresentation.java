/**
 * Parses the first space-delimited field of a device spec. A pure number such as "12" gives
 * slaveId 0, deviceChar 0, deviceNum 12.
 */
public class DeviceRepresentation {
    public int slaveId = 0 ;
    public char deviceChar = 0 ;
    public int deviceNum = 0 ;
    public String toString() {
        return new StringBuffer().append(slaveId).append(".").append(deviceChar).append(".").append(deviceNum).toString() ;
    }
    public DeviceRepresentation(String deviceType)  {
        if (deviceType == null)
            return ;
        deviceType = deviceType.trim() ;

        //Get only first cell/field from the device def specified -- delimited by spaces
        int idx = deviceType.indexOf(' ') ;
        if (idx >= 0)
            deviceType = deviceType.substring(0, idx) ;
        // Under two chars leaves all fields at 0, but for a digit, which is a pure number.
        if (deviceType.length() < 2 && !deviceType.matches("[0-9]"))
            return ;
        try {
            deviceNum =  Integer.valueOf(deviceType).intValue() ;
        }
        catch (NumberFormatException e) {
            deviceNum = -1 ;
        }
        if (deviceNum >= 0)
            return ; //Handle pure number in the devicespec
        // Digits before the part found by extractSlaveID become the slave id. A non-numeric prefix
        // returns with deviceNum still -1.
        String s = IP3416Validate.extractSlaveID(deviceType) ;
        int x ;
        if (s != null) {
            x = deviceType.indexOf(s) ;
            if (x > 0) {
                try {
                    slaveId   = Integer.valueOf(deviceType.substring(0, x)).intValue() ;

                }
                catch (NumberFormatException e) {
                    slaveId = 0 ;
                    return ;
                }
            }
            deviceType = s ;
        }

        // The rest splits as letter and number, so "X12" gives 'X' and 12.
        deviceChar = deviceType.charAt(0) ;
        try {
            deviceNum =  Integer.valueOf(deviceType.substring(1)).intValue() ;
        }
        catch (NumberFormatException e) {
            slaveId = 0 ;
            deviceChar = 0 ;
            deviceNum = 0 ;
            return ;
        }
   }
}
