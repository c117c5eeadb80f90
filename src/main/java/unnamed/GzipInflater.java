/*
 * Decompresses a gzip member held in a byte array into a new array sized by the size field in the
 * member's trailer. inflate parses the header and then decodes stored, fixed-code and dynamic-code
 * DEFLATE blocks until one carries the last-block bit. readBits and decodeSymbol pull bits least
 * significant first through a cursor kept in static fields, which inflate resets on entry, so one
 * decode runs at a time. buildHuffmanTable turns code lengths into a packed binary tree that
 * decodeSymbol walks, and readCodeLengths expands the run-length coded lengths of dynamic blocks.
 */
package unnamed;

import java.io.IOException;

public final class GzipInflater
{
	
	/**
	 * Extra bits read after a length symbol, indexed by symbol minus 257; entries the static block
	 * leaves unset are zero, so indices 0 to 7 and 28 add no bits.
	 */
	private static final int[] LENGTH_EXTRA_BITS;
	/**
	 * Smallest match length for each length index, to which the extra bits are added; e.g. index 9
	 * (symbol 266) with one extra bit of 1 gives 13 + 1 = 14.
	 */
	private static final int[] LENGTH_BASE;
	
	/**
	 * Fills the DEFLATE tables; array slots not assigned keep Java's default zero.
	 */
	static
	{
		int[] table;
		(table = new int[31])[8] = 1;
		table[9] = 1;
		table[10] = 1;
		table[11] = 1;
		table[12] = 2;
		table[13] = 2;
		table[14] = 2;
		table[15] = 2;
		table[16] = 3;
		table[17] = 3;
		table[18] = 3;
		table[19] = 3;
		table[20] = 4;
		table[21] = 4;
		table[22] = 4;
		table[23] = 4;
		table[24] = 5;
		table[25] = 5;
		table[26] = 5;
		table[27] = 5;
		table[29] = 99;
		table[30] = 99;
		LENGTH_EXTRA_BITS = table;
		int[] bases = new int[31];
		bases[0] = 3;
		bases[1] = 4;
		bases[2] = 5;
		bases[3] = 6;
		bases[4] = 7;
		bases[5] = 8;
		bases[6] = 9;
		bases[7] = 10;
		bases[8] = 11;
		bases[9] = 13;
		bases[10] = 15;
		bases[11] = 17;
		bases[12] = 19;
		bases[13] = 23;
		bases[14] = 27;
		bases[15] = 31;
		bases[16] = 35;
		bases[17] = 43;
		bases[18] = 51;
		bases[19] = 59;
		bases[20] = 67;
		bases[21] = 83;
		bases[22] = 99;
		bases[23] = 115;
		bases[24] = 131;
		bases[25] = 163;
		bases[26] = 195;
		bases[27] = 227;
		bases[28] = 258;
		LENGTH_BASE = bases;
		int[] distBits;
		(distBits = new int[30])[4] = 1;
		distBits[5] = 1;
		distBits[6] = 2;
		distBits[7] = 2;
		distBits[8] = 3;
		distBits[9] = 3;
		distBits[10] = 4;
		distBits[11] = 4;
		distBits[12] = 5;
		distBits[13] = 5;
		distBits[14] = 6;
		distBits[15] = 6;
		distBits[16] = 7;
		distBits[17] = 7;
		distBits[18] = 8;
		distBits[19] = 8;
		distBits[20] = 9;
		distBits[21] = 9;
		distBits[22] = 10;
		distBits[23] = 10;
		distBits[24] = 11;
		distBits[25] = 11;
		distBits[26] = 12;
		distBits[27] = 12;
		distBits[28] = 13;
		distBits[29] = 13;
		DIST_EXTRA_BITS = distBits;
		DIST_BASE = new int[] {1,2,3,4,5,7,9,13,17,25,33,49,65,97,129,193,257,385,513,769,1025,1537,2049,3073,4097,6145,8193,12289,16385,24577};
		// The same local is reused for the 19-entry order in which a dynamic block lists the
		// lengths of the code-length code.
		table = new int[19];
		table[0] = 16;
		table[1] = 17;
		table[2] = 18;
		table[4] = 8;
		table[5] = 7;
		table[6] = 9;
		table[7] = 6;
		table[8] = 10;
		table[9] = 5;
		table[10] = 11;
		table[11] = 4;
		table[12] = 12;
		table[13] = 3;
		table[14] = 13;
		table[15] = 2;
		table[16] = 14;
		table[17] = 1;
		table[18] = 15;
		CODE_LENGTH_ORDER = table;
	}
	/**
	 * Extra bits read after a distance symbol; symbols 0 to 3 take none.
	 */
	private static final int[] DIST_EXTRA_BITS;
	/**
	 * Smallest distance for each distance symbol; e.g. symbol 4 with its one extra bit set gives 5
	 * + 1 = 6.
	 */
	private static final int[] DIST_BASE;
	/**
	 * Slot i names which of the 19 code-length symbols the i-th 3-bit length belongs to.
	 */
	private static final int[] CODE_LENGTH_ORDER;
	/**
	 * Last byte loaded from the input; readBits and decodeSymbol take its remaining bits from
	 * here.
	 */
	private static int bitBuffer;
	/**
	 * Bits of bitBuffer already used, 0 to 7; zero means that byte is used up and the next read
	 * loads a new one.
	 */
	private static int bitsInBuffer;
	/**
	 * Index of the next unread input byte, shared by the header parsing and both bit readers.
	 */
	private static int byteIndex;
	
	/**
	 * Decompress gzip compressed data
	 * @param compressedData Compressed gzip bytes
	 * @param compressedLength Length of the compressed data
	 * @return Decompressed bytes
	 * @throws IOException if the data does not start with a gzip header
	 */
	public static byte[] inflate(byte[] compressedData, long compressedLength) throws IOException
	{
		// At least the 4-byte size trailer must fit, and the stated length cannot exceed the
		// array.
		if (compressedLength < 4L || compressedLength > compressedData.length) {
			throw new IOException("Invalid GZIP format");
		}
		// Clear the shared bit cursor left by any earlier call.
		bitsInBuffer = 0;
		bitBuffer = 0;
		int flags;
        byteIndex = 0;
        // Read little-endian, the gzip magic bytes 0x1f 0x8b give 35615, and the next byte must be
        // 8, the deflate method.
        if (readBits(compressedData, 16) == 35615 && readBits(compressedData, 8) == 8) {
            flags = readBits(compressedData, 8);
            // Skip the 4-byte modification time, the extra-flags byte and the OS byte.
            byteIndex += 6;
            // Flag 4 marks an extra field: a 16-bit length followed by that many bytes.
            if ((flags & 4) != 0) {
                byteIndex += readBits(compressedData, 16);
            }

            // Flag 8 marks a zero-terminated file name; the loop stops just past its zero byte.
            if ((flags & 8) != 0) {
                while(compressedData[byteIndex++] != 0) {
                    ;
                }
            }

            // Flag 16 marks a zero-terminated comment, skipped the same way.
            if ((flags & 16) != 0) {
                while(compressedData[byteIndex++] != 0) {
                    ;
                }
            }

            // Flag 2 marks a 2-byte header checksum.
            if ((flags & 2) != 0) {
                byteIndex += 2;
            }

            // flags now keeps the start of the compressed blocks while the trailer is read.
            flags = byteIndex;
            // the last four bytes hold the uncompressed size
            byteIndex = (int)(compressedLength - 4L);
            // Two 16-bit reads combine the little-endian size; every read so far was a whole
            // number of bytes, so the cursor is byte aligned.
            int decompressedSize = readBits(compressedData, 16) | readBits(compressedData, 16) << 16;
            // deflate cannot expand data by more than a factor of 1032
            if (decompressedSize < 0 || decompressedSize > compressedLength * 1032L) {
                throw new IOException("Invalid GZIP format");
            }
            // The whole output is allocated up front at the trailer's size, and each write below
            // is checked against its length.
            byte[] decompressedData = new byte[decompressedSize];
            int decompressedPos = 0;
            // Return to the start of the first block.
            byteIndex = flags;

            while(true) {
                // Each block starts with a last-block bit and a 2-bit type; 0 is stored, 2 is
                // dynamic, otherwise the fixed codes are used.
                int lastBlock = readBits(compressedData, 1);
                if ((flags = readBits(compressedData, 2)) != 0) {
                    int[] literalTree;
                    int[] distanceTree;
                    if (flags == 2) {
                        // The header gives 257 to 288 literal/length lengths, 1 to 32 distance
                        // lengths and 4 to 19 code-length lengths.
                        int hlit = readBits(compressedData, 5) + 257;
                        int hdist = readBits(compressedData, 5) + 1;
                        int hclen = readBits(compressedData, 4) + 4;
                        byte[] codeLengths = new byte[19];

                        // Code-length lengths arrive 3 bits each in CODE_LENGTH_ORDER; symbols not
                        // listed keep length 0.
                        for(int i = 0; i < hclen; ++i) {
                            codeLengths[CODE_LENGTH_ORDER[i]] = (byte)readBits(compressedData, 3);
                        }

                        // distanceTree briefly holds the code-length tree, which decodes both
                        // length lists. They are read as one sequence, as a repeat may run on from
                        // the literal/length lengths into the distance lengths.
                        distanceTree = buildHuffmanTable(codeLengths, 18);
                        codeLengths = readCodeLengths(compressedData, distanceTree, hlit + hdist);
                        byte[] distanceLengths = new byte[hdist];
                        // The tail past hlit holds the distance lengths, split off so each tree is
                        // built from its own symbols.
                        System.arraycopy(codeLengths, hlit, distanceLengths, 0, hdist);
                        literalTree = buildHuffmanTable(codeLengths, hlit - 1);
                        distanceTree = buildHuffmanTable(distanceLengths, hdist - 1);
                    } else {
                        // Fixed codes: literals 0-143 take 8 bits, 144-255 take 9, 256-279 take 7
                        // and 280-287 take 8.
                        byte[] literalLengths = new byte[288];

                        for(int i = 0; i < 144; ++i) {
                            literalLengths[i] = 8;
                        }

                        for(int i = 144; i < 256; ++i) {
                            literalLengths[i] = 9;
                        }

                        for(int i = 256; i < 280; ++i) {
                            literalLengths[i] = 7;
                        }

                        for(int i = 280; i < 288; ++i) {
                            literalLengths[i] = 8;
                        }

                        literalTree = buildHuffmanTable(literalLengths, 287);
                        // All 32 fixed distance codes are 5 bits long.
                        byte[] distances = new byte[32];

                        for(int i = 0; i < distances.length; ++i) {
                            distances[i] = 5;
                        }

                        distanceTree = buildHuffmanTable(distances, 31);
                    }

                    // Decode until end-of-block (256); the break after a literal leaves only the
                    // do-loop and the outer loop restarts it, so literals and matches both go on
                    // to the next symbol.
                    symbols:
                    while(true) {
                        do {
                            if ((flags = decodeSymbol(compressedData, literalTree)) == 256) {
                                break symbols;
                            }

                            // Symbols below 256 are literal bytes.
                            if (flags <= 256) {
                                if (decompressedPos >= decompressedData.length) {
                                    throw new IOException("Invalid GZIP format");
                                }
                                decompressedData[decompressedPos++] = (byte)flags;
                                break;
                            }

                            // Length symbols 257-285 map to indices 0-28; anything higher is
                            // rejected.
                            if ((flags -= 257) >= 29) {
                                throw new IOException("Invalid GZIP format");
                            }
                            int length = LENGTH_BASE[flags];
                            int extraBits;
                            if ((extraBits = LENGTH_EXTRA_BITS[flags]) > 0) {
                                length += readBits(compressedData, extraBits);
                            }

                            // A match length is always followed by a symbol from the distance
                            // tree.
                            flags = decodeSymbol(compressedData, distanceTree);
                            if (flags >= DIST_BASE.length) {
                                throw new IOException("Invalid GZIP format");
                            }
                            int distance = DIST_BASE[flags];
                            if ((extraBits = DIST_EXTRA_BITS[flags]) > 0) {
                                distance += readBits(compressedData, extraBits);
                            }

                            // The match must start inside the output written so far and fit in the
                            // space left.
                            if (distance > decompressedPos || length > decompressedData.length - decompressedPos) {
                                throw new IOException("Invalid GZIP format");
                            }

                            // flags now holds the match's source start, which stays fixed during
                            // the copy.
                            flags = decompressedPos - distance;

                            // An overlapping match is copied distance bytes at a time with
                            // distance doubled, since the copied run repeats the pattern: distance
                            // 1, length 5 at pos 10 copies 1, then 2, then the last 2 bytes from
                            // index 9, filling 10-14 with byte 9.
                            while(true) {
                                if (distance >= length) {
                                    System.arraycopy(decompressedData, flags, decompressedData, decompressedPos, length);
                                    decompressedPos += length;
                                    break;
                                }

                                System.arraycopy(decompressedData, flags, decompressedData, decompressedPos, distance);
                                length -= distance;
                                decompressedPos += distance;
                                distance <<= 1;
                            }
                        } while(true);
                    }
                } else {
                    // Stored block: dropping the partly used byte aligns the cursor to the next
                    // whole byte, where LEN starts.
                    bitsInBuffer = 0;
                    flags = readBits(compressedData, 16);
                    // skip NLEN, the one's complement of the length
                    byteIndex += 2;
                    // LEN must fit in both the remaining input and the remaining output.
                    if (flags > compressedData.length - byteIndex || flags > decompressedData.length - decompressedPos) {
                        throw new IOException("Invalid GZIP format");
                    }
                    System.arraycopy(compressedData, byteIndex, decompressedData, decompressedPos, flags);
                    byteIndex += flags;
                    decompressedPos += flags;
                }

                // Stop after the block flagged last.
                if (lastBlock != 0) {
                    return decompressedData;
                }
            }
        } else {
            throw new IOException("Invalid GZIP format");
        }
	}
	
	/**
	 * Read the specified amount of bits from the compressed data
	 * @param data Compressed data
	 * @param amountOfBits Amount of bits to read
	 * @return Bits read from the data
	 */
	private static int readBits(byte[] data, int amountOfBits)
    {
        int bits;
        // A fresh read loads the next byte; otherwise the unused high bits of the current byte
        // come first.
        if (bitsInBuffer == 0) {
            bits = data[byteIndex++] & 255;
            bitBuffer = bits;
        } else {
            bits = bitBuffer >> bitsInBuffer;
        }

        // Further bytes are placed above the bits already gathered until enough are held;
        // bitBuffer keeps the last byte loaded.
        for(int shift = 8 - bitsInBuffer; shift < amountOfBits; shift += 8) {
            int nextByte = data[byteIndex++] & 255;
            bitBuffer = nextByte;
            bits |= nextByte << shift;
        }

        // New bit position within that last byte; e.g. at position 5 a 6-bit read takes 3 bits
        // here and 3 from the next byte, loaded at shift 3, leaving (5 + 6) & 7 = 3.
        bitsInBuffer = bitsInBuffer + amountOfBits & 7;
        // Mask off bits beyond the requested count.
        return bits & (1 << amountOfBits) - 1;
    }
	
	/**
	 * Decode one symbol by walking the Huffman tree bit by bit
	 * @param data Compressed data
	 * @param hTree Tree built by buildHuffmanTable
	 * @return Decoded symbol
	 */
	private static int decodeSymbol(byte[] data, int[] hTree)
    {
        // Start from the root's packed child pair; internal entries are non-negative and leaves
        // have the sign bit set, so the loop stops at a leaf.
        int node = hTree[0];
        while (node >= 0) {
            // Load a new byte once the previous one is used up, the same cursor rule readBits
            // keeps.
            if (bitsInBuffer == 0) {
                bitBuffer = data[byteIndex++] & 255;
            }

            boolean bool;
            if ((bitBuffer & 1 << bitsInBuffer) == 0) {
                bool = false;
            } else {
                bool = true;
            }

            // A 1 bit follows the right child in the low half, a 0 bit the left child in the high
            // half.
            node = hTree[bool ? node & '\uffff' : node >> 16];
            bitsInBuffer = bitsInBuffer + 1 & 7;
        }

        // Strip the leaf marker to return the symbol.
        return node & '\uffff';
    }
	
	/**
	 * Read run-length encoded code lengths of a dynamic block
	 * @param data Compressed data
	 * @param tree Code length tree
	 * @param count Number of code lengths to read
	 * @return Code lengths
	 */
	private static byte[] readCodeLengths(byte[] data, int[] tree, int count)
    {
        byte[] lengths = new byte[count];
        // previous is the last length written, used by repeat symbol 16.
        byte previous = 0;
        int pos = 0;

        while(pos < count) {
            int symbol;
            // Symbols 0-15 are lengths; 16 repeats previous 3-6 times, 17 writes 3-10 zeros and 18
            // writes 11-138 zeros.
            if ((symbol = decodeSymbol(data, tree)) >= 16) {
                int repeat;
                if (symbol == 16) {
                    symbol = previous;
                    repeat = 3 + readBits(data, 2);
                    previous = (byte)symbol;
                } else {
                    if (symbol == 17) {
                        repeat = 3 + readBits(data, 3);
                    } else {
                        repeat = 11 + readBits(data, 7);
                    }

                    symbol = 0;
                }

                while(repeat-- > 0) {
                    lengths[pos++] = (byte)symbol;
                }
            } else {
                lengths[pos++] = (byte)symbol;
            }

            // A zero run sets previous to 0, so a following 16 repeats zero.
            previous = (byte)symbol;
        }

        return lengths;
    }
	
	/**
	 * Build a Huffman tree from code lengths; leaves have the high bit set
	 * @param codeLengths Code length of each symbol
	 * @param maxSymbol Highest symbol to include
	 * @return Tree nodes, left child in the high half and right child in the low half
	 */
	private static int[] buildHuffmanTable(byte[] codeLengths, int maxSymbol)
    {
        // Count how many symbols use each code length.
        int[] codeCount = new int[17];

        int i;
        for(int i1 = 0; i1 <= maxSymbol; ++i1) {
            ++codeCount[codeLengths[i1]];
        }

        i = 0;
        // Length 0 marks an unused symbol and must take no code space.
        codeCount[0] = 0;
        int[] nextCodes = new int[17];

        // Canonical codes: each length's first code is the previous length's first code plus its
        // count, shifted left once; lengths B=1, A=2, C=3, D=3 give first codes 0, 2, 6, so B=0,
        // A=10, C=110, D=111.
        for(int i2 = 1; i2 <= 16; ++i2) {
            nextCodes[i2] = i = i + codeCount[i2 - 1] << 1;
        }

        // Entry 0 is the root, so a child index of 0 means no child yet.
        int[] tree = new int[(maxSymbol << 1) + 16];
        int nodeCounter = 1;

        // Within each length, codes go to symbols in increasing order.
        for(i = 0; i <= maxSymbol; ++i) {
            byte bitAmount;
            if ((bitAmount = codeLengths[i]) != 0) {
                int code = nextCodes[bitAmount]++;
                int node = 0;

                // Walk the code from its most significant bit, creating missing internal nodes,
                // because decodeSymbol meets code bits in that order.
                for(int i3 = bitAmount - 1; i3 >= 0; --i3) {
                    int bit;
                    if ((bit = code & 1 << i3) == 0) {
                        if ((bit = tree[node] >> 16) == 0) {
                            tree[node] |= nodeCounter << 16;
                            node = nodeCounter++;
                        } else {
                            node = bit;
                        }
                    } else if ((bit = tree[node] & '\uffff') == 0) {
                        tree[node] |= nodeCounter;
                        node = nodeCounter++;
                    } else {
                        node = bit;
                    }
                }

                // The final node becomes a leaf holding the symbol.
                tree[node] = Integer.MIN_VALUE | i;
            }
        }

        return tree;
    }
    
}
