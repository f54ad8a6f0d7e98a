/**
 * The IP3416 user look-up table. ConvertRLL makes one for an IP3416 ladder and calls nothing
 * else on it yet.
 */
class IP3416LookupTable {
}
