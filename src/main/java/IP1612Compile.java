/*
 * Translates a ladder program, a Vector of RungDef rows with six DeviceDef slots each, into a
 * hex-text object image. generateOBJ walks rungs and slots, asks compileDevice for each slot's
 * code, and adds branch-open and branch-close codes around them. It uses a stack of StackStruc
 * entries and findBranchTerm to jump between rungs that share a branch. compileDevice hands each
 * slot to the contact, coil or arithmetic compiler, and these resolve memory addresses through
 * getCompileAddress and the IP1612Code tables. A device that cannot be encoded comes back as "00",
 * which generateOBJ leaves out of the image.
 */
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

class IP1612Compile
{
	// Arithmetic operation modes
	private static final int LOAD = 0;
	private static final int ADD = 1;
	private static final int SUB = 2;
	private static final int DIV = 3;
	private static final int MUL = 4;

	/**
	 * Output is uppercased because Integer.toHexString yields lowercase digits; any contact type
	 * other than the listed ones gives "00".
	 */
	public static String compileDevice( DeviceDef d )
	{
		switch (d.contactType)
		{
			case EPSTypes.CONTACT:
			case EPSTypes.NO_CONTACT:
			case EPSTypes.NC_CONTACT:
			case EPSTypes.PULSED_CONTACT:
				return compileContact( d.contactType, d.deviceType ).toUpperCase();
			case EPSTypes.COIL:
				return compileCoil( d.deviceType, d.deviceContents ).toUpperCase();
			case EPSTypes.ARITH_ENTRY:
				return compileArithmetic( d.deviceType, d.deviceContents ).toUpperCase();
			default:
				return "00";
		}
	}
	
	/**
	 * Returns the opcode for a read of one device, two hex characters per byte, or "00" when the
	 * device letter or number cannot be encoded for this contact type.
	 */
	private static String compileContact( int type, String deviceType )
	{
		StringBuffer obj = new StringBuffer();
		
		if ( deviceType != null )
			deviceType = deviceType.trim();
		else
			deviceType = "";
		
		// Device names shorter than two characters after trimming cannot carry a letter and a
		// number, so they compile to "00".
		if ( (deviceType == null) ||
			(deviceType.length() < 2) )
				return "00";
		
		// Create a device object for the deviceType
		DeviceRepresentation d = new DeviceRepresentation( deviceType );
		
		// Pick the memory address out of the IP1612Code class
		int addr = getCompileAddress( d, false );
		
		// Pull the bit number out of the device
		int bitNum = (d.deviceNum & 0x07);
		
		// Build the final value to return
		switch( type )
		{
			// Normally-open reads. C and T use a fixed opcode followed by the address byte, while
			// X, Y and low R numbers fold the device number into a single code byte.
			case EPSTypes.NO_CONTACT:
				switch ( d.deviceChar )
				{
					case 'C':
						// Load something from the CTR bank
						obj.append( "1C" );
						obj.append( Integer.toHexString( addr ) );
						break;
					case 'R':
						if ( d.deviceNum < 32 )
						{
							// Relays 0 to 31 have one-byte codes, e.g. R5 gives 128 + 5 = 133,
							// written "85".
							obj.append( Integer.toHexString( 128 + d.deviceNum ) );
							break;
						}
						// Higher relays use the bit-addressed form below
					case 'D':
						// Bit-addressed load
						obj.append( "20" );
						// Add the bit number into the opcode
						bitNum = Character.digit( obj.charAt( 1 ), 0x10 ) + bitNum;
						// The bit number replaces the second hex digit of the opcode, e.g. "20"
						// with bit 5 becomes "25"; the address byte follows.
						obj.setCharAt( 1, Integer.toHexString( bitNum ).charAt( 0 ) );
						obj.append( Integer.toHexString( addr ) );
						break;
					case 'T':
						// Load something from the TMR bank
						obj.append( "1A" );
						// The timer address is padded to two digits, so addresses below 0x10 still
						// give an even-length result.
						obj.append( toHexString( addr, 2 ) );
						break;
					case 'X':
						// X3 gives 96 + 3 = 99, written "63".
						obj.append( Integer.toHexString( 96 + d.deviceNum ) );
						break;
					case 'Y':
						// Outputs above 7 skip three codes: Y8 gives 192 + 8 + 3 = 203, written
						// "cb".
						if ( d.deviceNum > 7 )
							d.deviceNum = d.deviceNum + 3;
						obj.append( Integer.toHexString( 192 + d.deviceNum ) );
						break;
					default:
						return "00";
				}
				break;
			case EPSTypes.NC_CONTACT:
				switch ( d.deviceChar )
				{
					case 'C':
						// Load something from the CTR bank
						obj.append( "1D" );
						obj.append( Integer.toHexString( addr ) );
						break;
					case 'R':
						if ( d.deviceNum < 32 )
						{
							obj.append( Integer.toHexString( 160 + d.deviceNum ) );
							break;
						}
						// Higher relays use the bit-addressed form below
					case 'D':
						// Bit-addressed load
						obj.append( "28" );
						// Add the bit number into the opcode
						bitNum = Character.digit( obj.charAt( 1 ), 0x10 ) + bitNum;
						// The base digit 8 plus a bit of at most 7 stays one hex digit, e.g. bit 7
						// gives "2f".
						obj.setCharAt( 1, Integer.toHexString( bitNum ).charAt( 0 ) );
						obj.append( Integer.toHexString( addr ) );
						break;
					case 'T':
						// Load something from the TMR bank
						obj.append( "1B" );
						obj.append( toHexString( addr, 2 ) );
						break;
					case 'X':
						obj.append( Integer.toHexString( 112 + d.deviceNum ) );
						break;
					case 'Y':
						if ( d.deviceNum > 7 )
							d.deviceNum = d.deviceNum + 3;
						obj.append( Integer.toHexString( 208 + d.deviceNum ) );
						break;
					default:
						return "00";
				}
				break;
			case EPSTypes.PULSED_CONTACT:
				if ( d.deviceChar == 'R' )
				{
					// Pulsed contacts are encoded only for relays; any other letter gives "00".
					obj.append( "30" );
					// Add the bit number into the opcode
					bitNum = Character.digit( obj.charAt( 1 ), 0x10 ) + bitNum;
					obj.setCharAt( 1, Integer.toHexString( bitNum ).charAt( 0 ) );
					obj.append( Integer.toHexString( addr ) );
				}
				else
					return "00";
				break;
			default:
				return "00";
		}
		
		// An address written without padding that is below 0x10 yields one digit, e.g. "1C" + "5",
		// and the odd length turns the whole device into "00".
		if ( ((obj.length() % 2) != 0) )
			return "00";

		return obj.toString();
	}
	
	/**
	 * Returns the code for an output device, or a control code when the device type is blank. A
	 * coil whose letter has no case returns an empty string, which generateOBJ appends as nothing.
	 */
	private static String compileCoil( String deviceType, String deviceContents )
	{
		char chDC1 = 0, chDC2 = 0;
		StringBuffer obj = new StringBuffer();
		
		String dT = deviceType.trim();
		String dC = deviceContents.trim();
		
		int lenDC = dC.length();
		if ( lenDC > 0 )
			chDC1 = dC.charAt( 0 );
		if ( lenDC > 1 )
			chDC2 = dC.charAt( 1 );

		int lenDT = dT.length();
		// With no device type, the contents alone pick a control code: "E" gives FF, "J" gives FC,
		// "JE" gives FE, "MS" gives FA and "MR" gives FB.
		if ( lenDT == 0 || dT == null )
		{
			if ( lenDC < 1 )
				return "00";
			
			switch ( chDC1 )
			{
				case 'E':
					if ( lenDC == 1 )
						return "FF";
					else
						return "00";
					
				case 'J':
					if ( lenDC == 1 )
						return "FC";
					else if ( lenDC == 2 && chDC2 == 'E' )
						return "FE";
					else
						return "00";
	
				// A two-character M entry whose second character is neither S nor R falls through
				// to the default and gives "00".
				case 'M':
					if ( lenDC != 2 )
						return "00";
					else if ( chDC2 == 'S' )
						return "FA";
					else if ( chDC2 == 'R' )
						return "FB";
					
				default:
					return "00";
			}
		}
		
		if ( (dT == null) ||
			(dT.length() < 2) )
				return "00";
		
		// Create a device object for the deviceType
		DeviceRepresentation d = new DeviceRepresentation( dT );
		
		// Pick the memory address out of the IP1612Code class
		int addr = getCompileAddress( d, true );
		
		// Pull the bit number out of the device
		int bitNum = (d.deviceNum & 0x07);
		
		// Build the final value to return
		switch( d.deviceChar )
		{
			case 'T':
				// Check to see if the device contents is correct.
				// This should be a numeric value.
				boolean testNum = true; int num = 0;
				// A timer coil's contents must be an integer preset. A non-numeric value leaves
				// obj empty, so the result is an empty string.
				try { num = Integer.valueOf( dC ).intValue(); }
				catch( NumberFormatException e ) { testNum = false; }
				
				if ( testNum == true )
				{
					// Example: a timer at address 0x1A with preset 100 gives "04" + "1a" + "00c8",
					// since the preset is written as 200 in four hex digits.
					obj.append( "04" );
					
					String s = Integer.toHexString( addr );
					for ( int i = 2; i > s.length(); i-- )
						obj.append( '0' );
					obj.append( s );
					
					// The preset is stored as twice the entered value
					s = Integer.toHexString( num*2 );
					for ( int i = 4; i > s.length(); i-- )
						obj.append( '0' );
					obj.append( s );
				}
				break;
			case 'C':
				// Counter and Y coils take no contents; anything other than a blank entry gives
				// "00".
				if ( lenDC != 0 )
					if ( (lenDC != 1) || (chDC1 != ' ') )
						return "00";
				
				obj.append( "02" );
				obj.append( Integer.toHexString( addr ) );
				break;
			case 'Y':
				if ( lenDC != 0 )
					if ( (lenDC != 1) || (chDC1 != ' ') )
						return "00";
				
				// Same three-code skip as for contacts: Y9 gives 224 + 12 = 236, written "ec".
				if ( d.deviceNum > 7 )
					d.deviceNum = d.deviceNum + 3;
				obj.append( Integer.toHexString( 224 + d.deviceNum ) );
				break;
			case 'R':
				// Relay coil contents choose the opcode: blank gives "38", "S" gives "48", "R"
				// gives "40", "SS" gives "50" and "ST" gives "58".
				switch ( lenDC )
				{
					case 0:
						obj.append( "38" );
						break;
					case 1:
						switch ( chDC1 )
						{
							case ' ':
								obj.append( "38" );
								break;
							case 'S':
								obj.append( "48" );
								break;
							case 'R':
								obj.append( "40" );
								break;
							default:
								return "00";
						}
						break;
					case 2:
						if ( chDC1 != 'S' )
							return "00";
						else
						{
							switch ( chDC2 )
							{
								case 'T':
									obj.append( "58" );
									// For "ST" the bit written into the opcode is one less than
									// the device bit, with bit 0 left at 0.
									if ( bitNum > 0 )
										bitNum--;
									break;
								case 'S':
									obj.append( "50" );
									break;
								default:
									return "00";
							}
						}
						break;
					default:
						return "00";
				}
				
				// Add the data into the object
				bitNum = Character.digit( obj.charAt( 1 ), 0x10 ) + bitNum;
				// The bit is merged into the second opcode digit, e.g. "48" with bit 3 becomes
				// "4b", and the address byte is appended.
				obj.setCharAt( 1, Integer.toHexString( bitNum ).charAt( 0 ) );
				obj.append( Integer.toHexString( addr ) );
				break;
			// D and X coils, like any other letter, leave obj empty and return an empty string.
			case 'D':
			case 'X':
			default:
				break;
		}
		
		if ( ((obj.length() % 2) != 0) )
			return "00";
		
		return obj.toString();
	}
	
	/**
	 * Compiles the expression in deviceContents and then appends a store to the destination named
	 * by deviceType.
	 */
	private static String compileArithmetic( String deviceType, String deviceContents )
	{
		StringBuffer obj = new StringBuffer();
		
		String dT = deviceType.trim();
		String dC = deviceContents.trim();
		
		int lenDT = dT.length();
		
		obj.append( compileArithmeticExpression( dC ) );
		
		// "11" is what the expression compiler returns for empty contents. Only when both the
		// destination and the expression are blank is the result "F8".
		if ( (lenDT != 0) && ((lenDT != 1) || (dT.charAt( 0 ) != ' ')) ||
			!(obj.toString().equals( "11" )) )
		{
			String s = "";
			int num = 0;
			// An empty destination appends "F9" after the expression.
			if ( lenDT <= 0 )
				obj.append( "F9" );
			else
			{
				DeviceRepresentation d = new DeviceRepresentation( dT );
				// The address is looked up once the destination is known to have one.
				switch( d.deviceChar )
				{
					case 'A':
						// The range check guards the write lookup, which indexes AOUT_ADDR by
						// deviceNum - 10. An out-of-range analog destination appends nothing.
						if ( (d.deviceNum < IP1612Validate.AOUT_MIN) || (d.deviceNum > IP1612Validate.AOUT_MAX) )
							break;
						obj.append( "10" );
						s = Integer.toHexString( getCompileAddress( d, true ) );
						if ( s != null )
						{
							for ( num = 2; num > s.length(); num-- )
								obj.append( '0' );
						}
						obj.append( s );
						break;
					case 'C':
					case 'D':
					case 'T':
						// C, D and T destinations append "12" and a two-digit address.
						s = Integer.toHexString( getCompileAddress( d, true ) );
						if ( s != null )
						{
							obj.append( "12" );
							for ( num = 2; num > s.length(); num-- )
								obj.append( '0' );
							obj.append( s );
						}
						else
							obj.append( "F9" );
						break;
					case '\0':
						obj.append( "F9" );
						s = null;
						break;
					// Other destination letters append nothing after the expression.
					default:
						break;
				}
			}
		}
		else
			return "F8";

		return obj.toString();
	}
	
	/**
	 * Compiles an operator-separated expression left to right with no precedence, one operation
	 * per operand. Blank contents give "11".
	 */
	private static String compileArithmeticExpression( String deviceContents )
	{
		int mode = LOAD;
		StringBuffer obj = new StringBuffer();
		
		String dC = deviceContents.trim();
		int lenDC = dC.length();
		if ( (lenDC == 0) || ((lenDC == 1) && (dC.charAt( 0 ) == ' ')) )
			return "11";
		
		// Operators come back as tokens, so each pass takes one operand and then the operator that
		// follows it, if any.
		StringTokenizer st = new StringTokenizer( dC, "-+/*", true );
		while( st.hasMoreTokens() )
		{
			String sign;
			String token = st.nextToken( "-+/*" );
			if ( st.hasMoreTokens() )
				sign = st.nextToken( "-+/*" );
			else
				sign = "";
						
			DeviceRepresentation d = new DeviceRepresentation( token );
			// A token with no device letter is a number and becomes an immediate operation.
			if ( d.deviceChar == '\0' )
				obj.append( immediateArithOP( mode, d.deviceNum ) );
			else
			{
				switch ( d.deviceChar )
				{
					case 'A':
					case 'C':
					case 'D':
					case 'T':
						obj.append( memArithOP( mode, d ) );
						break;
					case 'X':
					case 'Y':
					case 'R':
					case 'M':
					default:
						// Any other device letter discards all earlier output and makes the whole
						// expression "00".
						return "00";
				}
			}
			
			// Example: "D1+5" compiles D1 with LOAD ("13" + address), then sets ADD so 5 becomes
			// "0C000a".
			if ( sign.length() == 1 )
			{
				switch ( sign.charAt( 0 ) )
				{
					case '-':
						mode = SUB;
						break;
					case '+':
						mode = ADD;
						break;
					case '/':
						mode = DIV;
						break;
					case '*':
						mode = MUL;
						break;
					default:
						mode = LOAD;
						break;
				}
			}
		}
		return obj.toString();
	}

	/**
	 * Emits the opcode for the mode followed by twice the number in four hex digits, e.g. LOAD 5
	 * gives "0B000a".
	 */
	private static String immediateArithOP( int mode, int number )
	{
		StringBuffer sB = new StringBuffer();
		switch( mode )
		{
			case ADD:
				sB.append( "0C" );
				break;
			case SUB:
				sB.append( "0D" );
				break;
			case MUL:
				sB.append( "0E" );
				break;
			case DIV:
				sB.append( "0F" );
				break;
			case LOAD:
				sB.append( "0B" );
				break;
			default:
				return "00";
		}
		String s = Integer.toHexString( number * 2 );
		for ( int i = 4; i > s.length(); i-- )
			sB.append( '0' );
		sB.append( s );
		
		return sB.toString();
	}
	
	/**
	 * Emits a memory-operand operation: opcodes 13 to 17 for LOAD, ADD, SUB, MUL and DIV, each
	 * followed by a two-digit address.
	 */
	private static String memArithOP( int mode, DeviceRepresentation d )
	{
		StringBuffer sB = new StringBuffer();
		
		int addr = getCompileAddress( d, false );
		String s;
		switch( d.deviceChar )
		{
			// An analog input is first read with "19" and its own address. The operation that
			// follows then uses the address in D_ADDR[1] instead of the input's.
			case 'A':
				sB.append( "19" );
				s = Integer.toHexString( addr );
				for ( int i = 2; i > s.length(); i-- )
					sB.append( '0' );
				sB.append( s );
				s = Integer.toHexString( IP1612Code.D_ADDR[1] );
				break;
			case 'C':
			case 'D':
			case 'T':
				s = Integer.toHexString( addr );
				break;
			case 'X':
			case 'Y':
			case 'R':
			case 'M':
			default:
				return "00";		
		}
		
		switch( mode )
		{
			case ADD:
				sB.append( "14" );
				break;
			case SUB:
				sB.append( "15" );
				break;
			case MUL:
				sB.append( "16" );
				break;
			case DIV:
				sB.append( "17" );
				break;
			case LOAD:
				sB.append( "13" );
				break;
			default:
				return "00";
		}
		for ( int i = 2; i > s.length(); i-- )
			sB.append( '0' );
		sB.append( s );
		
		return sB.toString();
	}
	
	/**
	 * Maps a device to its memory address through the IP1612Code tables, indexed by device number.
	 * X, Y and unknown letters give 0.
	 */
	private static int getCompileAddress( DeviceRepresentation d, boolean write )
	{
		int addr = 0;
		switch ( d.deviceChar )
		{
			case 'C':
				// Load something from the CTR bank
				addr = IP1612Code.C_ADDR[d.deviceNum];
				break;
			case 'D':
				addr = IP1612Code.D_ADDR[d.deviceNum];
				break;
			case 'T':
				addr = IP1612Code.T_ADDR[d.deviceNum];
				break;
			case 'R':
				addr = IP1612Code.R_ADDR[d.deviceNum];
				break;
			case 'X':
			case 'Y':
				break;
			case 'A':
				// Analog outputs are looked up from number 10 and inputs from number 12, so the
				// device number is shifted before indexing.
				if ( write )
					addr = IP1612Code.AOUT_ADDR[d.deviceNum - 10];
				else
					addr = IP1612Code.AIN_ADDR[d.deviceNum - 12];
				break;
			default:
				break;	
		}
		return addr;
	}

	/**
	 * Pads with leading zeros up to numDigits, e.g. (10, 2) gives "0a". Longer values are not cut.
	 */
	private static String toHexString( int num, int numDigits )
	{
		StringBuffer s = new StringBuffer();
		String n = Integer.toHexString( num );
		
		for ( int i = numDigits; i > n.length(); i-- )
			s.append( '0' );
		s.append( n );
		
		return s.toString();
	}
	
	/**
	 * Returns the object image, or null when branch handling reaches a rung outside RLL.
	 */
	public static StringBuffer generateOBJ( Vector RLL )
	{
		StringBuffer obj = new StringBuffer();
		
		// Every image starts with this fixed header.
		obj.append( "A7D5332C0004000004120C340033000011" );
		
		// rung is 1-based, so RLL.elementAt(rung - 1) is the current row. nextRung is the first
		// rung not yet visited in order.
		int rung = 1;
		int nextRung = 2;
		int startDevice = 0;
		boolean orand = false;
		
		Stack branchStack = new Stack();
		
		StackStruc st;
		
		while ( rung < RLL.size() + 1 )
		{
			RungDef e = (RungDef) RLL.elementAt( rung - 1 );
			
			// Each rung has slots 0 to 5. startDevice may start above 0 when the walk resumes
			// partway through a rung after a branch.
			for ( ; startDevice < 6; startDevice++ )
			{
				DeviceDef d = e.getDeviceDef( startDevice );

				// Entering slot 0 starts a fresh rung, so the order counter and the in-branch flag
				// are reset here.
				if ( startDevice == 0 )
				{
					nextRung = rung + 1;
					orand = false;
				}
				
				int brL = d.brLeftType;
				int brR = d.brRightType;

				String s = compileDevice( d );
				
				StackStruc st1;
				// orand is true after a jump into a branch. In that state a plain left branch
				// emits no "F3" and a right branch closes with "F7".
				switch( brL )
				{
					case EPSTypes.BR_LEFT:
						if( orand )
							break;
						obj.append( "F3" );
						break;
					case EPSTypes.BR_LEFT_CONT:
						if( !orand )
						{
							obj.append( "F3" ); obj.append( "F2" );
						}
						
						// The current top entry is lifted off and put back, so the new branch end
						// sits just beneath it.
						st1 = null;
						if ( !(branchStack.empty()) )
							st1 = (StackStruc) branchStack.pop();
						
						// The pushed entry's rung number is the 1-based rung where the left branch
						// line stops.
						st = new StackStruc( (findBranchTerm( RLL, rung, startDevice, false ) + 1), startDevice, brL );
						branchStack.push( st );
						
						if ( st1 != null )
							branchStack.push( st1 );
						
						orand = false;
						break;
					case EPSTypes.BR_LEFT_TERM:
						obj.append( "F2" );
						
						st = new StackStruc( (findBranchTerm( RLL, rung, startDevice, false ) + 1), startDevice, brL );
						branchStack.push( st );
						break;
					default:
						break;
				}
				
				// Undecodable devices are left out, so a branch may open and close around nothing.
				if ( !(s.equals( "00" )) )
					obj.append( s );
					
				switch( brR )
				{
					// The walk resumes at the most recent stack entry, if there is one.
					case EPSTypes.BR_RIGHT:
						if ( orand )
							obj.append( "F7" );
						else
							obj.append( "F1" );
						
						orand = false;
						if ( nextRung < (rung + 1) )
							nextRung = rung + 1;
						
						if ( !(branchStack.empty()) )
						{
							st = (StackStruc) branchStack.pop();
							rung = st.rungNumber;
							try
							{
								e = (RungDef) RLL.elementAt( rung - 1 );
							}
							catch( ArrayIndexOutOfBoundsException ex )
							{
								System.out.println ( "ERROR:: BR_RIGHT -- rung = " + rung + "..... " + st.toString() ); 
								return null;
							}
							// Set one below the target slot because the for loop increments before
							// the next slot is read.
							startDevice = st.deviceNumber - 1;
						}
						break;
					// A continuing right branch emits "F1" and then falls through to also emit
					// "F0".
					case EPSTypes.BR_RIGHT_CONT:
						obj.append( "F1" );
					case EPSTypes.BR_RIGHT_TERM:
						obj.append( "F0" );
						
						// Still in branch
						if ( !(branchStack.empty()) && (brR == EPSTypes.BR_RIGHT_TERM) )
						{
							st1 = (StackStruc) branchStack.peek();
							// A stacked point further down the same branch is reused. Otherwise
							// the walk jumps to slot 0 of the rung where the right branch line
							// ends.
							if ( !(orand) && (st1.deviceNumber > 0) && (st1.rungNumber > rung) )
							{
								st = (StackStruc) branchStack.pop();
							}
							else
								st = new StackStruc( (findBranchTerm( RLL, rung, startDevice, true ) + 1), 0, brR );
						}
						else
							st = new StackStruc( (findBranchTerm( RLL, rung, startDevice, true ) + 1), 0, brR );

						// A terminating right branch saves a return point at the next slot of this
						// rung, so the walk can come back after the jumped-to rung.
						if ( brR != EPSTypes.BR_RIGHT_CONT )
						{
							st1 = new StackStruc( rung, startDevice + 1, brR, true );
							branchStack.push( st1 );
						}
						
						rung = st.rungNumber;
						try {
							e = (RungDef) RLL.elementAt( rung - 1 ); }
						catch( ArrayIndexOutOfBoundsException ex )
							{
								return null;
							}
						// A new target has deviceNumber 0, so startDevice becomes -1 and the loop
						// restarts at slot 0 of the target rung.
						startDevice = st.deviceNumber - 1;
						orand = true;
						break;
					default:
						break;
				}
			}
			
			// After slot 5, the walk moves to the next rung in order unless a saved return point
			// is waiting on the stack.
			if ( branchStack.empty() )
			{
				rung = nextRung;
				nextRung++;
				startDevice = 0;
			}
			else
			{
				st = (StackStruc) branchStack.pop();
				rung = st.rungNumber;
				// A branch with no rung to end on pushed rung 0, which is not in RLL.
				if ( rung < 1 )
					return null;
				
				if ( nextRung < (rung + 1) )
					nextRung = rung + 1;
				
				// No minus one here: the for loop starts at this slot without incrementing first.
				startDevice = st.deviceNumber;
			}
		}
		
		// Each byte takes two hex characters, so the end code "FF" is added only while the image
		// holds fewer than 511 bytes.
		if ( (obj.length() / 2) < 511 )
			obj.append( "FF" );
		
		return obj;
	}
	
	/**
	 * Returns the 0-based RLL index of the first rung, from startRung on, whose slot is not 292
	 * (right) or 276 (left), or -1 when there is none. startRung is 1-based, so the search begins
	 * at the rung after it. Callers add 1, so -1 becomes rung 0, which is not in RLL, and
	 * generateOBJ returns null when it reaches it.
	 */
	public static int findBranchTerm( Vector RLL, int startRung, int device, boolean rightBranch )
	{
		for ( int i = startRung; i < RLL.size(); i++ )
		{
			RungDef e = (RungDef) RLL.elementAt( i );
			if ( rightBranch )
			{				
				// Only the slot at index device is checked on each later rung.
				if ( (e.getDeviceDef( device )).brRightType != EPSTypes.BR_RIGHT_CONT_UP )
				{
					return i;
				}
			}
			else
				if ( (e.getDeviceDef( device )).brLeftType != EPSTypes.BR_LEFT_CONT_UP )
					return i;				
		}
		return -1;
	}
}
