/**
 * Shared integer codes for the ladder editor: PLC models, base device addresses, file kinds, rung
 * positions, contact, coil and branch types, plus tables whose entries are generic branch codes.
 * EPSRung selects drawing and validation from these values, and sizes its device arrays from
 * MAXDEVICES.
 */
public interface EPSTypes
{
	// Constants for the various PLC types
	int IP3416			= 0;
	int IP1612			= 1;
	int IP1610			= 2;
	int IP99			= 3;
	
	// Address of the first device of the respective types in the above lists
	int IP3416_ADDR		= 16384;
	int IP1612_ADDR		= 63488;
	int IP99_ADDR		= 0;


	// File types
	int NOFILE			= 0;
	int RLLFILE			= 1;
	int SUBFILE			= 2;

	/**
	 * Number of contacts in a rung; device arrays hold MAXDEVICES + 1 entries, with the coil at
	 * index MAXDEVICES.
	 */
	int MAXDEVICES		= 5;

	// Rung positions
	int THIS_RUNG		= 0;
	int PREV_RUNG		= 1;
	int NEXT_RUNG		= 2;
	int LAST_RUNG		= 3;
	int FIRST_RUNG		= 4;
	
	// constants for contacts
	int CONTACT			= 0x10;
	int NO_CONTACT		= 0x11;
	int NC_CONTACT		= 0x12;
	int PULSED_CONTACT	= 0x13;
	int EMPTY_CONTACT	= 0x14;
	int NO_CONTACT_RUNG	= 0x15;
	
	// constants for coils	
	int COIL			= 0x20;
	int STRING_OUT		= 0x22;
	int ARITH_ENTRY		= 0x23;
	int SUBROUTINE_COIL	= 0x26;
	int JUMP_COIL		= 0x27;
	
	// constants for branches	
	int BR_TYPE_RANGE_BEG	= 0x100;
	
	// Left Branches
	int BR_LEFT			= 0x110;
	int BR_LEFT_CONT	= 0x111;
	int BR_LEFT_TERM	= 0x112;
	int BR_LEFT_NONE	= 0x113;
	int BR_LEFT_CONT_UP = 0x114;
	int BR_LEFT_EMPTY	= 0x115;

	// Right Branches
	int BR_RIGHT		= 0x120;
	int BR_RIGHT_CONT	= 0x121;
	int BR_RIGHT_TERM	= 0x122;
	int BR_RIGHT_NONE	= 0x123;
	int BR_RIGHT_CONT_UP = 0x124;
	int BR_RIGHT_EMPTY	= 0x125;

	int BR_TYPE_RANGE_END	= 0x150;

	/**
	 * These values equal the low hex digit of the matching left and right codes; for example
	 * BR_LEFT_TERM 0x112 and BR_RIGHT_TERM 0x122 both end in 2, which is BR_TERM.
	 */
	int BR				= 0;
	int BR_CONT			= 1;
	int BR_TERM			= 2;
	int BR_NONE			= 3;
	int BR_CONT_UP		= 4;
	int BR_EMPTY		= 5;
	
	/**
	 * Every table has six entries in equal pairs. BR_TABLE, BR_CONT_TABLE and BR_CONT_UP_TABLE are
	 * identical, and so are the TERM, NONE and EMPTY tables.
	 */
	int BR_TABLE[] =
	{  
	   BR_CONT,
	   BR_CONT,
	   BR_TERM,
	   BR_TERM,
	   BR_CONT_UP,
	   BR_CONT_UP
	};

	int BR_CONT_TABLE[] = 
	{ 
		BR_CONT,
		BR_CONT,
		BR_TERM,
		BR_TERM,
		BR_CONT_UP,
		BR_CONT_UP
	};
	
	int BR_TERM_TABLE[] = 
	{ 
		BR,
		BR,
		BR_NONE,
		BR_NONE,
		BR_EMPTY,
		BR_EMPTY
	};
	
	int BR_NONE_TABLE[] = 
	{ 
		BR,
		BR,
		BR_NONE,
		BR_NONE,
		BR_EMPTY,
		BR_EMPTY
	};
	
	int BR_CONT_UP_TABLE[] = 
	{ 
		BR_CONT,
		BR_CONT,
		BR_TERM,
		BR_TERM,
		BR_CONT_UP,
		BR_CONT_UP
	};
	
	int BR_EMPTY_TABLE[] = 
	{ 
		BR,
		BR,
		BR_NONE,
		BR_NONE,
		BR_EMPTY,
		BR_EMPTY
	};
}
