import java.awt.Component;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
*<p>IP1612Validate contains static methods for validating IP1612 devices.
*<p>The entry point is <b>validate(DeviceDef d, Component c)</b>, which checks a device and shows an error message when it is invalid.
*/
//================================================================================================
class IP1612Validate { 
	public static final int RELAY_MAX = 255 ;
	public static final int COUNTER_MAX = 31 ;
	public static final int DATAREGISTER_MAX = 55 ;
	public static final int TIMER_MAX = 31 ;
	public static final int INPUT_MAX = 15 ;
	public static final int OUTPUT_MAX = 11 ;
	public static final int AIN_MIN = 12 ;
	public static final int AIN_MAX = 15 ;
	public static final int AOUT_MIN = 10 ;
	public static final int AOUT_MAX = 11 ;
	//=============================
	/** The index of first character where error occurred */
	public static int startIdx ;
	/** The index of the last character where error occurred */
	public static int endIdx ;
	/** The specification for message error string */
	public static int moreMsg  ;

//=================================================================
	private static boolean contact(DeviceDef d) {  
		// The type is one letter followed by a number, so "R12" gives device 'R' and number 12. A
		// negative or non-numeric number sets moreMsg 9.
		String s = d.deviceType.trim() ;
		if(s.length() == 0) { moreMsg = ErrorMsg.NO_DEVICE_TYPE ; return false ; }
		char device = s.charAt(0) ;
		int deviceNum ;
		try {
			if ( (deviceNum = Integer.valueOf(s.substring(1) ) ) < 0) {
				moreMsg = ErrorMsg.INVALID_DEVICE_TYPE ;
				return false ;
			}
		} catch (NumberFormatException e) {
			moreMsg = ErrorMsg.INVALID_DEVICE_TYPE ;
			return false ;
		}
		switch(d.contactType ) {
			case EPSTypes.CONTACT : case EPSTypes.NO_CONTACT : case EPSTypes.NC_CONTACT :
			switch(device) {
				case 'C' : case 'D' : case 'R' : case 'T' : case 'X' : case 'Y' :
				return checkDeviceTypeNumber(device,deviceNum,true) ;
				default :
				moreMsg = ErrorMsg.INVALID_DEVICE_TYPE ;
				return false ;
			}
			case EPSTypes.PULSED_CONTACT :
			// Type 19 accepts relays only. Any other letter fails with moreMsg left at -1.
			if (device != 'R' ) return false ;
			return checkDeviceTypeNumber(device,deviceNum,true) ;
			case EPSTypes.EMPTY_CONTACT : case EPSTypes.NO_CONTACT_RUNG : 
			if (s == null) return true ;
			moreMsg = ErrorMsg.TYPE_NO_CONTACT ;
			return false  ;	
		}
		return false ;
	}
	//===============================================================================
	private static boolean coil(DeviceDef d) {
		char chDC = 0 ,chDT = 0 ; ;
		int num ;
		String dT = null  ;
		String dC = null ;
		if ( d.deviceType  == null ) dT = "" ;
		else dT = d.deviceType.trim() ; 
		// Null contents become a single blank, which D, C and R coils accept as empty but Y coils
		// reject.
		if ( d. deviceContents  == null ) dC = " " ;
		else dC = d. deviceContents.trim()  ;
		int lenDC = dC. length()  ;
		if (lenDC > 1)   chDC =  dC.charAt( 1)  ;
		int lenDT = dT.length() ;
		if (lenDT > 0 ) chDT = dT.charAt(0);
		// With no type, the contents alone must be one of MS, MR, J, JE, S, SY or E.
		if (lenDT == 0 || dT == null ) {
			if (lenDC < 1 ) return false ;
			switch(dC.charAt(0) ) {
				case 'M' :
				if (lenDC != 2 ) return false ;
				else if (chDC != 'S' && chDC != 'R') return false ;
				else return true ;
				case 'J' :
				if (lenDC == 1) return true ;
				else if (lenDC == 2 && chDC == 'E') return true ;
				else return false ;
				case 'S' :
				if (lenDC == 1) return true ;
				else if (lenDC == 2 && chDC == 'Y') return true ;
				else return false ;
				case 'E' :
				if (lenDC == 1) return true ;
				else
				return false ;
			}
				return false ;
		}
		try {
			num = Integer.valueOf(dT.substring(1)) ;
		} catch (NumberFormatException e) {
			moreMsg = ErrorMsg.INVALID_DEVICE_TYPE ;
			return false ;
		}
		if (num < 0 || ! checkDeviceTypeNumber(chDT, num, true) ) {
			moreMsg = ErrorMsg.INVALID_DEVICE_TYPE ;
			return false ;
		}
		char ch = 0  ;
		if (lenDC > 0)  ch = dC.charAt(0) ;
		switch(chDT)  {
			case 'D' : case 'C' : 
			if (lenDC == 1 && ch == ' ') return true ;
			else if (lenDC == 0) return true  ;
			else return false ;
			case 'Y' :
			if (lenDC > 0) return false ;
			else return true ;
			case 'R' : 
			System.out.println("  relay .. ch = <" + ch + ">  len =" + lenDC ) ;
			if (lenDC == 1) 
				if (ch == 'R' || ch == 'S' || ch == ' ') return true ;
			if (dC.compareTo("ST") == 0 || dC.compareTo("SS") == 0) return true  ;
			else if (lenDC == 0) return true ;
			else return false ;
			// Timer contents are either a constant from 0 to 32767, with moreMsg 105 outside that
			// range, or an expression checked by checkDeviceContents.
			case 'T' : 
			if (lenDC == 0) return true ;
			try {
				num = Integer.valueOf(dC) ;
			} catch (NumberFormatException e) {
				return checkDeviceContents(dC)  ;
			}
			if (num >= 0 && num <= 32767) return true ; 
			moreMsg = ErrorMsg.NUMBER_TO_LARGE ;
			return false ;
		}
		return false ;
	}
	//=============================================================================
	/**
	*<p>Checks the a device header against all acceptable ranges.
	*@param type the type represented by a character.
	*@param num the number of the specified device header.
	*@param output true to check an analog device against the output range, false for the input range.
	*@return True if the device header is in range, otherwise false.
	*/
	public static boolean checkDeviceTypeNumber(char type,int num,boolean output) {
		// Only 'A' has a lower bound. Analog output is A10 to A11 and analog input is A12 to A15.
		switch (type) {
			case 'X' :  if (num > INPUT_MAX) return false ; break ;
			case 'Y' :  if (num > OUTPUT_MAX) return false ; break ;
			case 'R' : if (num > RELAY_MAX ) return false ; break ;
			case 'T' : if (num > TIMER_MAX ) return false ; break ;
			case 'C' : if (num > COUNTER_MAX) return false ; break ;
			case 'D' : if (num > DATAREGISTER_MAX ) return false ; break ;
			case 'A' : if (output ) {
					if (num < AOUT_MIN || num > AOUT_MAX) return false ;
				} else if (num < AIN_MIN || num > AIN_MAX) return false ;
				break ;
			default : return false ; 
		}
		return true  ;
	}
	//===============================================================================
	private static boolean checkDeviceContents(String s) {
		int num ;
		String token ;
		if (s == null) return true ;
		StringTokenizer st = new StringTokenizer(s) ;
		while (st.hasMoreTokens() ) {
			// Calling nextToken with a delimiter set also replaces the tokenizer's delimiters for
			// later calls, so the error paths below switch to a set that adds '(' and ':'.
			token = st.nextToken("+-*/]")  ;
			switch ( token.charAt(0) ) {
				case 'A' : try {
						num = Integer.valueOf(token.substring(1) ) ;
					} catch (NumberFormatException e) {
						moreMsg = ErrorMsg.INVALID_NUMBER ;
						// On error, startIdx is one past the start of the bad token and endIdx is
						// one before the next token, or the last character when none follows. For
						// "D99+5", D99 is out of range, giving startIdx 1 and endIdx 3.
						startIdx = s.indexOf(token) +1 ;
						endIdx = endOf(s, st) ;
						return false  ;
					}
				if (num < AIN_MIN || num > AIN_MAX) {
					moreMsg = ErrorMsg.INVALID_DEVICE_TYPE ;
					startIdx = s.indexOf(token) + 1 ;
					endIdx = endOf(s, st) ;
					return false  ;
				}
				break ;
				case 'C' : case 'D' : case 'T' : 
				try {
					num = Integer.valueOf(token.substring(1) ) ;
				} catch (NumberFormatException e) {
					moreMsg = ErrorMsg.INVALID_NUMBER ;
					startIdx = s.indexOf(token) + 1 ;
					endIdx = endOf(s, st) ;
					return false  ;
				}
				if (! checkDeviceTypeNumber(token.charAt(0), num,false) ) { 
					moreMsg = ErrorMsg.INVALID_DEVICE_TYPE ;
					startIdx = s.indexOf(token) + 1 ;
					endIdx = endOf(s, st) ;
					return false  ;
				}
				break ;
				// A leading digit marks a constant, which must lie from 0 to 32767.
				case '0' : case '1' : case '2' : case '3' : case '4' :
				case '5' : case '6' : case '7' : case '8' : case '9' :
				try {
					num = Integer.valueOf(token)  ;
				} catch (NumberFormatException e) {
					moreMsg = ErrorMsg.INVALID_NUMBER ;
					startIdx = s.indexOf(token) + 1 ;
					endIdx = endOf(s, st) ;
					return false  ;
				}
				if (num > 32767 || num < 0) { 
					moreMsg = ErrorMsg.NUMBER_TO_LARGE ;
					startIdx = s.indexOf(token) + 1 ;
					endIdx = endOf(s, st) ;
					return false  ;
				}
				break ;
				// Any other leading character fails without setting moreMsg or the error range.
				default : return false ;
				} 
		}
		return true  ;
	}
	//-------------------------------------------------
	// endIdx for an error: one before the token after the bad one, or the end of s
	private static int endOf(String s, StringTokenizer st) {
		try {
			return s.indexOf(st.nextToken("(+-*/:]")) - 1 ;
		} catch (NoSuchElementException e) {
			return s.length() - 1 ;
		}
	}
	//===========================================================
	private static boolean arithmeticValid(DeviceDef d) {
		return arithmeticValid(d.deviceType,d.deviceContents) ;
	}
	//------------------------------------------------
	private static boolean arithmeticValid(String deviceType,String deviceContents) {
		String dC = (deviceContents == null) ? "" : deviceContents.trim() ; 
		if (deviceType == null && deviceContents == null) return true ;
		// Blank contents pass without the type being checked.
		if (dC.length() <= 0) return true ;
		if (deviceType != null) {
			if (!checkArithmeticDeviceType(deviceType) ) return false ;
		}
		return checkDeviceContents(dC) ;
	}
	//-------------------------------------------------
	private static boolean checkArithmeticDeviceType(String deviceType) {
		deviceType = deviceType.trim() ;
		if (deviceType == null || deviceType.length() == 0) return true  ;
		if (deviceType.length() < 2) return false ;
        DeviceRepresentation d = new DeviceRepresentation(deviceType) ;
		return checkDeviceTypeNumber(d.deviceChar,d.deviceNum,true) ;
	}
	//=======================================================================
	/**
	*<p>Validates a specific device, and displays an error message if needed.
	*@param dev The device that is to be validated.
	*@param c The component that will be parent to the newly created error message.
	*@return True if the device is valid, otherwise false.
	*/
	public static boolean validate(DeviceDef dev, Component c) {
		// Reset the shared error fields first. The checks set them only on failure, so values left
		// from an earlier device would otherwise reach ErrorMsg.
		startIdx = -1 ;	endIdx = -1  ;
		int error = 0 ;
		moreMsg = -1  ;	
		boolean ok = false ;
		ErrorMsg e   ;
		// Each group sets the error category passed to ErrorMsg: 1 for contacts, 2 for coils, 4
		// for arithmetic, and 5 for types 20 and 21 that carry data.
		switch(dev.contactType ) {
			case EPSTypes.CONTACT : case EPSTypes.NO_CONTACT :
			case EPSTypes.NC_CONTACT :
			case EPSTypes.PULSED_CONTACT :
			ok = contact(dev) ;
			error = ErrorMsg.INVALID_CONTACT ;
			break ;
			case EPSTypes.EMPTY_CONTACT : case EPSTypes.NO_CONTACT_RUNG :
			if ((dev.deviceType == null || dev.deviceType.trim().length() < 1)
				&& (dev.deviceContents == null || dev.deviceContents.trim().length() < 1)) {
				ok = true ;
				break ;
			}
			error = ErrorMsg.NO_DEVICE_TYPE  ;
			ok = false  ;
			break ;
			case EPSTypes.COIL :
			ok = coil(dev) ;
			error = ErrorMsg.INVALID_COIL ;
			break ;
			case EPSTypes.STRING_OUT :
			// Type 34 leaves ok false, so it is always reported with error 20. Any contact type
			// not listed is reported with error 0.
			error = ErrorMsg.STRING_NOT_SUPPORTED ;
			break ;
			case EPSTypes.ARITH_ENTRY : 
			ok = arithmeticValid(dev) ;
			error = ErrorMsg.INVALID_ARITH ;
			break ;

		}
		if (!ok) {
			e = new ErrorMsg(error,moreMsg, dev.deviceContents, startIdx, endIdx, c)  ;
			e.show() ;
			return false ;
		}
		return true ;
	}
}
