/**
*<p>IP3416NetworkTable keeps the network command table for 3416 PLC devices.
* Each entry holds a slave id and a command code; <b>createOBJ()</b> writes the table out in hexadecimal.
*
*/
class IP3416NetworkTable {
	private static final int TABLE_SIZE = 128 ;
 	private static int [] slaveId  = new int[TABLE_SIZE];
	private static int [] command  = new int[TABLE_SIZE];
	private static int [] howmany  = new int[TABLE_SIZE];
	private static int index = 0 ;
	//==========================================================
	/**
	*<p>Adds a command for the given slave and device to the table, or counts another use of an existing one.
	*<p>Returns the table address 0x100 + 2 * entry, or 0 if the command is rejected.
	*/
	public static int insertCommand(int id,char deviceChar,int deviceNum,boolean write) { 
		int c  ;
		if (write && (deviceChar == 'X' || deviceChar == 'R') ) return 0 ; 
		if (!IP3416Validate.checkDeviceTypeNumber(deviceChar,deviceNum) ) return 0 ;
		if (deviceChar == 'A' && !write && (deviceNum < 0x18 || deviceNum > 0x1f) )
		return 0 ;
		if (id < 1 || id > 247) return 0 ;
		switch (deviceChar) {
			// X, Y reads and R share one command per 16 points, so X19 gives 0x80 + 1 = 0x81. T5
			// reads as 0xa5 and writes as 0x25.
			case 'X' : c = 0x80 + (deviceNum /0x10) ;
				break ;
			case 'Y' : c = 0x84 + (deviceNum/ 0x10) ;
				if (write) c = 0x60 + deviceNum ;
				break ;
			case 'R' : c = 0x90 + (deviceNum / 0x10) ;
				if (write) c = c - 0x80 ;
				break ;
			case 'T' : c = 0xa0 + deviceNum ;
				if (write) c = c - 0x80 ;
				break ;
			case 'C' :  
				c = 0xc0 + deviceNum ;	
				if (write) c = c - 0x80 ;	
				break ;
			case 'A' : 
				if (write) c = 0x8 + deviceNum - 0x10 ;
				else c = 0x88 + deviceNum - 0x18 ;
				break ;
			case 'D' : c = 0xe0 + deviceNum ;
				if (deviceNum > 0x1f) return 0 ;
				break ;
			default : return 0 ;
		}
		// A matching id and command reuses that entry and counts the extra use. Cleared entries
		// have id 0 and never match, because ids below 1 are rejected.
		for (int i=0; i< index ; i++) {
			if (slaveId[i] == id && command[i] == c) {
				howmany[i]++ ;  
				return 0x100 + i * 2 ; 
			} 
		}
		// Slots are never reused. deleteCommand clears an entry but leaves index as it is, so the
		// table takes no new command after 128 distinct inserts.
		if (index >= TABLE_SIZE) return 0 ;
		howmany[index] = 1 ;
		slaveId[index] = id ;
		command[index] = c  ; 
		index++ ;
		return 0x100 + (index-1) * 2 ;
	}
	//===================================================
	public static void deleteCommand(int addr)  {
		// Address 0x106 maps back to entry 3, the inverse of the value insertCommand returns.
		int i = (addr - 0x100 ) /2 ;
		if (i < 0 || i > 0x7f) return ;
		howmany[i]-- ; 
		if (howmany[i] <= 0) {
			howmany[i] = 0 ;slaveId[i]= 0 ;
			command[i] = 0 ;
		}
	}
	//===================================================
	public static String createOBJ() {
		StringBuffer obj = new StringBuffer() ;
		String s ;
		// Each value is padded to at least two hex digits, id first, so id 1 with command 0xa5
		// gives "01A5".
		for (int i = 0 ;i < TABLE_SIZE; i++) {
			s = Integer.toHexString(slaveId[i]) ;
			if ( s.length() < 2) obj. append('0') ;
			obj.append(s)  ;
			s = Integer.toHexString(command[i]) ;
			if ( s.length() < 2) obj. append('0') ;
			obj.append(s) ;
		}
		return obj.toString().toUpperCase() ;
	}
	//===================================================
	/** 
	*<p>Just sets all the contents of this class to zero.
	*/
	public static void clearNetworkTable() {
		for (int i = 0; i < TABLE_SIZE; i++) {
			slaveId[i] = 0 ; command[i] = 0 ; howmany[i] = 0  ;
		}
		index = 0 ;
	}
}
