/*
 * Holds only static data: int arrays of ids, and int constants whose values are zero-based
 * positions in such arrays. Nothing here computes anything, so the only path through the class is
 * a caller reading one entry of an array at the position a constant gives, with the pairing of
 * constant and array decided outside this class. The same id often appears in several arrays,
 * usually at a different position in each, and many constants share a value, so a constant has
 * meaning only with its own array. The class is abstract and declares no constructors or methods,
 * so every member is reached statically.
 */
package app.resources;

/**
 * Attribute id arrays and the index constants used with them.
 */
public abstract class ResourceIds {

	/**
	 * Every ID_ constant is a zero-based position, never an id itself. Reading an array with it is
	 * valid only while the value is below that array's length. The letters and digit in a name do
	 * not set a range: ID_A8 is 53 while ID_U8 and ID_Z8 are 0, so check each constant against the
	 * array it is used with rather than against its neighbours here.
	 */
	public final static int ID_A = 6;
	/**
	 * Among the 0-suffixed constants, ID_l0 through ID_z0 count 0 to 14, and ID_A0 through ID_H0
	 * carry on with 15 to 21 and then 23, so no name in that run holds 22. Others with the same
	 * suffix, such as ID_P0 or ID_a0, restart at small values, so a shared suffix does not mean a
	 * shared sequence.
	 */
	public final static int ID_A0 = 15;
	/**
	 * ID_a1 through ID_z1 count 12 to 37, and ID_A1 through ID_C1 resume at 39 to 41. No
	 * 1-suffixed constant holds 38, so an entry at that position of an array read with this run
	 * has no named index in this class.
	 */
	public final static int ID_A1 = 39;
	/**
	 * Many constants hold 0, among them ID_A4, ID_B3, ID_C2 and ID_C5. A shared value means only
	 * the same position, position 0, in whichever array each one is read against, not the same id.
	 */
	public final static int ID_A4 = 0;
	/**
	 * ID_l6 through ID_z6 count 2 to 16, and ID_A6 through ID_M6 continue with 17 to 29. Just
	 * before them ID_k6 is 0, so the value 1 is skipped between ID_k6 and ID_l6.
	 */
	public final static int ID_A6 = 17;
	/**
	 * ID_A7 through ID_Z7 count 1 to 26 in alphabet order, so in that run position 0 has no
	 * capital-letter name. ID_j7, ID_x7 and ID_z7 each hold 0 instead.
	 */
	public final static int ID_A7 = 1;
	/**
	 * ID_a8 through ID_z8 hold 27 to 52, and ID_A8 through ID_I8 continue with 53 to 61. ID_J8
	 * then jumps to 64, skipping 62 and 63, and the run ends at ID_S8 with 73, the largest index
	 * in this class. An array read with ID_S8 needs at least 74 entries, or the read throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public final static int ID_A8 = 53;
	public final static int ID_B = 7;
	public final static int ID_B0 = 16;
	public final static int ID_B1 = 40;
	public final static int ID_B3 = 0;
	public final static int ID_B4 = 1;
	public final static int ID_B6 = 18;
	public final static int ID_B7 = 2;
	public final static int ID_B8 = 54;
	public final static int ID_C = 8;
	public final static int ID_C0 = 17;
	public final static int ID_C1 = 41;
	public final static int ID_C2 = 0;
	public final static int ID_C3 = 1;
	public final static int ID_C4 = 2;
	public final static int ID_C5 = 0;
	public final static int ID_C6 = 19;
	public final static int ID_C7 = 3;
	public final static int ID_C8 = 55;
	public final static int ID_D = 9;
	public final static int ID_D0 = 18;
	public final static int ID_D2 = 1;
	public final static int ID_D3 = 2;
	public final static int ID_D6 = 20;
	public final static int ID_D7 = 4;
	public final static int ID_D8 = 56;
	public final static int ID_E = 10;
	public final static int ID_E0 = 19;
	public final static int ID_E2 = 2;
	public final static int ID_E3 = 3;
	public final static int ID_E6 = 21;
	public final static int ID_E7 = 5;
	public final static int ID_E8 = 57;
	public final static int ID_F = 11;
	public final static int ID_F0 = 20;
	public final static int ID_F1 = 0;
	public final static int ID_F4 = 0;
	public final static int ID_F5 = 0;
	public final static int ID_F6 = 22;
	public final static int ID_F7 = 6;
	public final static int ID_F8 = 58;
	public final static int ID_G = 12;
	public final static int ID_G0 = 21;
	public final static int ID_G1 = 1;
	public final static int ID_G3 = 1;
	public final static int ID_G4 = 1;
	public final static int ID_G6 = 23;
	public final static int ID_G7 = 7;
	public final static int ID_G8 = 59;
	public final static int ID_H = 13;
	public final static int ID_H0 = 23;
	public final static int ID_H1 = 2;
	public final static int ID_H3 = 2;
	public final static int ID_H4 = 2;
	public final static int ID_H6 = 24;
	public final static int ID_H7 = 8;
	public final static int ID_H8 = 60;
	public final static int ID_I = 14;
	public final static int ID_I3 = 3;
	public final static int ID_I4 = 3;
	public final static int ID_I6 = 25;
	public final static int ID_I7 = 9;
	public final static int ID_I8 = 61;
	public final static int ID_J = 15;
	public final static int ID_J1 = 0;
	public final static int ID_J3 = 4;
	public final static int ID_J4 = 4;
	public final static int ID_J5 = 0;
	public final static int ID_J6 = 26;
	public final static int ID_J7 = 10;
	public final static int ID_J8 = 64;
	public final static int ID_K = 16;
	public final static int ID_K1 = 1;
	public final static int ID_K3 = 5;
	public final static int ID_K5 = 1;
	public final static int ID_K6 = 27;
	public final static int ID_K7 = 11;
	public final static int ID_K8 = 65;
	public final static int ID_L = 17;
	/**
	 * ID_G3 through ID_K3 count 1 to 5, then ID_L3 jumps to 7, leaving 6 unnamed in that run. The
	 * run then goes on to ID_O3 at 10.
	 */
	public final static int ID_L3 = 7;
	public final static int ID_L5 = 2;
	public final static int ID_L6 = 28;
	public final static int ID_L7 = 12;
	public final static int ID_L8 = 66;
	public final static int ID_M = 18;
	public final static int ID_M0 = 0;
	public final static int ID_M1 = 0;
	public final static int ID_M3 = 8;
	public final static int ID_M5 = 3;
	public final static int ID_M6 = 29;
	public final static int ID_M7 = 13;
	public final static int ID_M8 = 67;
	public final static int ID_N = 19;
	public final static int ID_N1 = 1;
	public final static int ID_N3 = 9;
	public final static int ID_N5 = 4;
	public final static int ID_N7 = 14;
	public final static int ID_N8 = 68;
	public final static int ID_O = 20;
	public final static int ID_O1 = 2;
	public final static int ID_O3 = 10;
	public final static int ID_O5 = 5;
	public final static int ID_O7 = 15;
	public final static int ID_O8 = 69;
	public final static int ID_P = 21;
	/**
	 * ID_P0 restarts the 0 suffix at 0, and ID_P0 through ID_Z0 rise to 11. The value 2 is skipped
	 * between ID_Q0 at 1 and ID_R0 at 3.
	 */
	public final static int ID_P0 = 0;
	public final static int ID_P5 = 6;
	public final static int ID_P6 = 0;
	public final static int ID_P7 = 16;
	public final static int ID_P8 = 70;
	public final static int ID_Q = 22;
	public final static int ID_Q0 = 1;
	public final static int ID_Q3 = 0;
	public final static int ID_Q5 = 7;
	public final static int ID_Q6 = 1;
	public final static int ID_Q7 = 17;
	public final static int ID_Q8 = 71;
	public final static int ID_R = 23;
	public final static int ID_R0 = 3;
	public final static int ID_R3 = 1;
	public final static int ID_R5 = 8;
	public final static int ID_R6 = 2;
	public final static int ID_R7 = 18;
	public final static int ID_R8 = 72;
	public final static int ID_S = 24;
	public final static int ID_S0 = 4;
	public final static int ID_S3 = 2;
	public final static int ID_S5 = 9;
	public final static int ID_S6 = 3;
	public final static int ID_S7 = 19;
	public final static int ID_S8 = 73;
	public final static int ID_T = 25;
	public final static int ID_T0 = 5;
	public final static int ID_T3 = 3;
	public final static int ID_T6 = 4;
	public final static int ID_T7 = 20;
	public final static int ID_U = 26;
	public final static int ID_U0 = 6;
	public final static int ID_U3 = 4;
	/**
	 * ID_U4 through ID_Y4 count 0 to 4, and ID_U5 through ID_Z5 count 0 to 5. Both runs start
	 * again at 0 rather than continue an earlier one.
	 */
	public final static int ID_U4 = 0;
	public final static int ID_U5 = 0;
	public final static int ID_U6 = 5;
	public final static int ID_U7 = 21;
	public final static int ID_U8 = 0;
	public final static int ID_V0 = 7;
	public final static int ID_V3 = 5;
	public final static int ID_V4 = 1;
	public final static int ID_V5 = 1;
	public final static int ID_V6 = 6;
	public final static int ID_V7 = 22;
	public final static int ID_V8 = 1;
	/**
	 * ID_W, ID_X, ID_Y and ID_Z hold 1 to 4, the same values as ID_v through ID_y. They repeat
	 * those positions rather than extend the single-letter run past 26.
	 */
	public final static int ID_W = 1;
	public final static int ID_W0 = 8;
	public final static int ID_W3 = 6;
	public final static int ID_W4 = 2;
	public final static int ID_W5 = 2;
	public final static int ID_W6 = 7;
	public final static int ID_W7 = 23;
	public final static int ID_W8 = 2;
	public final static int ID_X = 2;
	public final static int ID_X0 = 9;
	public final static int ID_X3 = 7;
	public final static int ID_X4 = 3;
	public final static int ID_X5 = 3;
	public final static int ID_X6 = 8;
	public final static int ID_X7 = 24;
	public final static int ID_Y = 3;
	public final static int ID_Y0 = 10;
	public final static int ID_Y2 = 0;
	public final static int ID_Y3 = 8;
	public final static int ID_Y4 = 4;
	public final static int ID_Y5 = 4;
	public final static int ID_Y6 = 9;
	public final static int ID_Y7 = 25;
	public final static int ID_Z = 4;
	public final static int ID_Z0 = 11;
	public final static int ID_Z2 = 1;
	public final static int ID_Z3 = 9;
	public final static int ID_Z5 = 5;
	public final static int ID_Z7 = 26;
	public final static int ID_Z8 = 0;
	public final static int ID_a0 = 5;
	public final static int ID_a1 = 12;
	public final static int ID_a3 = 2;
	public final static int ID_a5 = 0;
	public final static int ID_a6 = 6;
	public final static int ID_a8 = 27;
	/**
	 * ID_a9 through ID_h9 hold 1 to 8. No 9-suffixed constant holds 0, so position 0 of an array
	 * read with them has no name here.
	 */
	public final static int ID_a9 = 1;
	public final static int ID_b0 = 6;
	public final static int ID_b1 = 13;
	public final static int ID_b3 = 3;
	public final static int ID_b5 = 1;
	public final static int ID_b6 = 9;
	public final static int ID_b8 = 28;
	public final static int ID_b9 = 2;
	public final static int ID_c0 = 7;
	public final static int ID_c1 = 14;
	public final static int ID_c3 = 4;
	public final static int ID_c4 = 0;
	public final static int ID_c5 = 2;
	public final static int ID_c6 = 10;
	public final static int ID_c8 = 29;
	public final static int ID_c9 = 3;
	public final static int ID_d0 = 8;
	public final static int ID_d1 = 15;
	public final static int ID_d3 = 5;
	public final static int ID_d4 = 1;
	public final static int ID_d5 = 3;
	public final static int ID_d8 = 30;
	public final static int ID_d9 = 4;
	public final static int ID_e0 = 9;
	public final static int ID_e1 = 16;
	public final static int ID_e2 = 0;
	public final static int ID_e3 = 6;
	public final static int ID_e4 = 2;
	public final static int ID_e5 = 4;
	public final static int ID_e6 = 2;
	public final static int ID_e8 = 31;
	public final static int ID_e9 = 5;
	public final static int ID_f1 = 17;
	public final static int ID_f2 = 1;
	public final static int ID_f4 = 3;
	public final static int ID_f5 = 5;
	public final static int ID_f6 = 3;
	public final static int ID_f8 = 32;
	public final static int ID_f9 = 6;
	public final static int ID_g1 = 18;
	public final static int ID_g3 = 0;
	public final static int ID_g4 = 4;
	public final static int ID_g5 = 6;
	public final static int ID_g6 = 4;
	public final static int ID_g8 = 33;
	public final static int ID_g9 = 7;
	public final static int ID_h0 = 0;
	public final static int ID_h1 = 19;
	public final static int ID_h2 = 0;
	public final static int ID_h3 = 1;
	/**
	 * ID_c4 through ID_g4 hold 0 to 4, and ID_h4 jumps to 6, leaving 5 without a name in that run.
	 * ID_i4 through ID_l4 then count 7 to 10.
	 */
	public final static int ID_h4 = 6;
	public final static int ID_h5 = 7;
	public final static int ID_h6 = 5;
	public final static int ID_h8 = 34;
	public final static int ID_h9 = 8;
	public final static int ID_i0 = 1;
	public final static int ID_i1 = 20;
	public final static int ID_i2 = 1;
	public final static int ID_i3 = 2;
	public final static int ID_i4 = 7;
	public final static int ID_i5 = 8;
	public final static int ID_i6 = 6;
	public final static int ID_i8 = 35;
	public final static int ID_j0 = 2;
	public final static int ID_j1 = 21;
	public final static int ID_j2 = 2;
	public final static int ID_j3 = 3;
	public final static int ID_j4 = 8;
	public final static int ID_j5 = 9;
	public final static int ID_j7 = 0;
	public final static int ID_j8 = 36;
	public final static int ID_k1 = 22;
	public final static int ID_k2 = 3;
	public final static int ID_k3 = 4;
	public final static int ID_k4 = 9;
	public final static int ID_k5 = 10;
	public final static int ID_k6 = 0;
	public final static int ID_k7 = 1;
	public final static int ID_k8 = 37;
	public final static int ID_l0 = 0;
	public final static int ID_l1 = 23;
	public final static int ID_l2 = 4;
	public final static int ID_l3 = 5;
	public final static int ID_l4 = 10;
	public final static int ID_l5 = 11;
	public final static int ID_l6 = 2;
	public final static int ID_l7 = 2;
	public final static int ID_l8 = 38;
	public final static int ID_m0 = 1;
	public final static int ID_m1 = 24;
	public final static int ID_m2 = 5;
	public final static int ID_m3 = 6;
	public final static int ID_m5 = 12;
	public final static int ID_m6 = 3;
	public final static int ID_m7 = 3;
	public final static int ID_m8 = 39;
	public final static int ID_n0 = 2;
	public final static int ID_n1 = 25;
	public final static int ID_n2 = 6;
	public final static int ID_n3 = 7;
	public final static int ID_n5 = 13;
	public final static int ID_n6 = 4;
	public final static int ID_n7 = 4;
	public final static int ID_n8 = 40;
	public final static int ID_o0 = 3;
	public final static int ID_o1 = 26;
	public final static int ID_o2 = 7;
	public final static int ID_o3 = 8;
	public final static int ID_o5 = 14;
	public final static int ID_o6 = 5;
	public final static int ID_o7 = 5;
	public final static int ID_o8 = 41;
	public final static int ID_p0 = 4;
	public final static int ID_p1 = 27;
	public final static int ID_p2 = 8;
	public final static int ID_p3 = 9;
	public final static int ID_p4 = 0;
	/**
	 * ID_a5 through ID_p5 count 0 to 15 with no gap. An array read with the whole run therefore
	 * needs at least 16 entries.
	 */
	public final static int ID_p5 = 15;
	public final static int ID_p6 = 6;
	public final static int ID_p7 = 6;
	public final static int ID_p8 = 42;
	public final static int ID_q0 = 5;
	public final static int ID_q1 = 28;
	public final static int ID_q2 = 9;
	public final static int ID_q3 = 10;
	public final static int ID_q4 = 1;
	public final static int ID_q6 = 7;
	public final static int ID_q7 = 7;
	public final static int ID_q8 = 43;
	public final static int ID_r0 = 6;
	public final static int ID_r1 = 29;
	public final static int ID_r2 = 10;
	public final static int ID_r3 = 11;
	public final static int ID_r6 = 8;
	public final static int ID_r7 = 8;
	public final static int ID_r8 = 44;
	public final static int ID_s0 = 7;
	public final static int ID_s1 = 30;
	public final static int ID_s2 = 11;
	public final static int ID_s3 = 12;
	public final static int ID_s4 = 0;
	public final static int ID_s6 = 9;
	public final static int ID_s7 = 9;
	public final static int ID_s8 = 45;
	public final static int ID_t0 = 8;
	public final static int ID_t1 = 31;
	public final static int ID_t2 = 12;
	public final static int ID_t3 = 13;
	public final static int ID_t4 = 1;
	public final static int ID_t6 = 10;
	public final static int ID_t7 = 10;
	public final static int ID_t8 = 46;
	/**
	 * The single-letter constants ID_u through ID_z hold 0 to 5, and ID_A through ID_U continue
	 * with 6 to 26. Together they cover positions 0 to 26 with no gap, so an array read with all
	 * of them needs at least 27 entries.
	 */
	public final static int ID_u = 0;
	public final static int ID_u0 = 9;
	public final static int ID_u1 = 32;
	/**
	 * ID_h2 through ID_t2 count 0 to 12, then ID_u2 and ID_v2 hold 15 and 16. Positions 13 and 14
	 * carry no 2-suffixed name in that run.
	 */
	public final static int ID_u2 = 15;
	public final static int ID_u3 = 14;
	public final static int ID_u6 = 11;
	/**
	 * After ID_j7 through ID_t7 at 0 to 10, ID_u7 holds 12 and ID_v7 holds 14. The values 11 and
	 * 13 are skipped.
	 */
	public final static int ID_u7 = 12;
	public final static int ID_u8 = 47;
	public final static int ID_v = 1;
	public final static int ID_v0 = 10;
	public final static int ID_v1 = 33;
	public final static int ID_v2 = 16;
	public final static int ID_v3 = 15;
	public final static int ID_v6 = 12;
	public final static int ID_v7 = 14;
	public final static int ID_v8 = 48;
	public final static int ID_w = 2;
	public final static int ID_w0 = 11;
	public final static int ID_w1 = 34;
	public final static int ID_w3 = 16;
	public final static int ID_w4 = 0;
	public final static int ID_w6 = 13;
	public final static int ID_w8 = 49;
	public final static int ID_x = 3;
	public final static int ID_x0 = 12;
	public final static int ID_x1 = 35;
	public final static int ID_x2 = 0;
	/**
	 * ID_g3 through ID_w3 count 0 to 16, and ID_x3 resumes at 19. Positions 17 and 18 of an array
	 * read with this run have no constant here.
	 */
	public final static int ID_x3 = 19;
	public final static int ID_x4 = 1;
	public final static int ID_x6 = 14;
	public final static int ID_x7 = 0;
	public final static int ID_x8 = 50;
	public final static int ID_y = 4;
	public final static int ID_y0 = 13;
	public final static int ID_y1 = 36;
	public final static int ID_y3 = 20;
	public final static int ID_y4 = 2;
	public final static int ID_y5 = 0;
	public final static int ID_y6 = 15;
	public final static int ID_y8 = 51;
	public final static int ID_z = 5;
	public final static int ID_z0 = 14;
	public final static int ID_z1 = 37;
	public final static int ID_z3 = 21;
	public final static int ID_z6 = 16;
	public final static int ID_z7 = 0;
	public final static int ID_z8 = 52;
	/**
	 * The ids in this array ascend numerically, and an entry's position is all an index constant
	 * refers to. Inserting or removing an id shifts every later entry and changes what any
	 * constant past that point reads. Positions never carry over between arrays: 2130969079 sits
	 * at position 12 here but at position 3 in IDS_k.
	 */
	public final static int IDS_a[] = {
		2130968666, 2130968674, 2130968675, 2130968967, 2130968968, 2130968969, 2130968970, 2130968971,
		2130968972, 2130969024, 2130969043, 2130969044, 2130969079, 2130969223, 2130969231, 2130969238,
		2130969239, 2130969243, 2130969262, 2130969285, 2130969428, 2130969581, 2130969642, 2130969658,
		2130969659, 2130969796, 2130969800, 2130969937, 2130969951,
	};
	/**
	 * A one-entry array, so only position 0 is valid. Any constant above 0 used with it throws
	 * ArrayIndexOutOfBoundsException. Its id, 16842931, also opens IDS_Y1, IDS_S2 and IDS_r5, at
	 * position 0 in each.
	 */
	public final static int IDS_b[] = {
		16842931,
	};
	/**
	 * One entry only. Its id, 16843071, is also at position 0 of IDS_K0, but at position 11 of
	 * IDS_T1.
	 */
	public final static int IDS_c[] = {
		16843071,
	};
	/**
	 * Empty: its length is 0, so every index, including 0, is out of bounds, and any loop over it
	 * runs zero times.
	 */
	public final static int IDS_d[] = {
	};
	/**
	 * Shares its first two ids with IDS_a at the same positions 0 and 1. After that they drift
	 * apart: 2130969223 is at position 3 here but at 13 in IDS_a.
	 */
	public final static int IDS_e[] = {
		2130968666, 2130968674, 2130968880, 2130969223, 2130969800, 2130969951,
	};
	public final static int IDS_f[] = {
		2130969106, 2130969269,
	};
	/**
	 * The single id from the lower range, 16842994, sorts first at position 0. The same id is at
	 * position 1 in both IDS_o9 and IDS_g7.
	 */
	public final static int IDS_g[] = {
		16842994, 2130968749, 2130968752, 2130969417, 2130969418, 2130969577, 2130969739, 2130969748,
	};
	/**
	 * Holds the same six ids, in the same order, as IDS_b7. They are separate arrays, so editing
	 * one leaves the other unchanged; any code that expects them to match needs both edited
	 * together.
	 */
	public final static int IDS_h[] = {
		16843036, 16843156, 16843157, 16843158, 16843532, 16843533,
	};
	/**
	 * 16843161 is at position 1 here, but at position 0 in both IDS_j and IDS_c7. A constant
	 * written for one of these arrays reads a different id in the others.
	 */
	public final static int IDS_i[] = {
		16842960, 16843161,
	};
	public final static int IDS_j[] = {
		16843161, 16843849, 16843850, 16843851,
	};
	/**
	 * Nine entries, so valid positions are 0 to 8. Three ids from the lower range come before six
	 * larger ones.
	 */
	public final static int IDS_k[] = {
		16842964, 16843919, 16844096, 2130969079, 2130969107, 2130969406, 2130969407, 2130969408,
		2130969786,
	};
	public final static int IDS_l[] = {
		2130969777, 2130969778, 2130969782, 2130969783,
	};
	public final static int IDS_m[] = {
		2130969401, 2130969402, 2130969403,
	};
	/**
	 * Empty like IDS_d, so any index read throws ArrayIndexOutOfBoundsException.
	 */
	public final static int IDS_n[] = {
	};
	public final static int IDS_o[] = {
		16843033, 2130969766, 2130969934, 2130969935,
	};
	public final static int IDS_p[] = {
		16843074, 2130969928, 2130969929, 2130969930,
	};
	public final static int IDS_q[] = {
		16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667,
	};
	/**
	 * 16842804 opens this array as it opens IDS_q, IDS_O0, IDS_z4, IDS_G5, IDS_H5, IDS_T8 and
	 * IDS_Y8, at position 0 in each. The ids after it differ from array to array. The entries of
	 * this array run from position 0 to 21.
	 */
	public final static int IDS_r[] = {
		16842804, 2130968659, 2130968660, 2130968661, 2130968662, 2130968663, 2130969059, 2130969060,
		2130969061, 2130969062, 2130969064, 2130969065, 2130969066, 2130969067, 2130969083, 2130969141,
		2130969186, 2130969195, 2130969314, 2130969410, 2130969842, 2130969898,
	};
	/**
	 * 127 entries, so valid positions run from 0 to 126, and the largest constant here, 73, falls
	 * well inside that range.
	 */
	public final static int IDS_s[] = {
		16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583,
		2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592,
		2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600,
		2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608,
		2130968609, 2130968610, 2130968615, 2130968622, 2130968623, 2130968624, 2130968625, 2130968650,
		2130968715, 2130968740, 2130968741, 2130968742, 2130968743, 2130968744, 2130968754, 2130968755,
		2130968827, 2130968838, 2130968893, 2130968894, 2130968895, 2130968897, 2130968898, 2130968899,
		2130968900, 2130968925, 2130968927, 2130968949, 2130968982, 2130969040, 2130969041, 2130969042,
		2130969049, 2130969054, 2130969072, 2130969073, 2130969076, 2130969077, 2130969078, 2130969238,
		2130969256, 2130969413, 2130969414, 2130969415, 2130969416, 2130969419, 2130969420, 2130969421,
		2130969422, 2130969423, 2130969424, 2130969425, 2130969426, 2130969427, 2130969613, 2130969614,
		2130969615, 2130969641, 2130969643, 2130969666, 2130969669, 2130969670, 2130969671, 2130969702,
		2130969706, 2130969707, 2130969708, 2130969758, 2130969759, 2130969807, 2130969865, 2130969867,
		2130969868, 2130969869, 2130969871, 2130969872, 2130969873, 2130969874, 2130969886, 2130969887,
		2130969954, 2130969955, 2130969958, 2130969959, 2130970030, 2130970044, 2130970045, 2130970046,
		2130970047, 2130970048, 2130970049, 2130970050, 2130970051, 2130970052, 2130970053,
	};
	/**
	 * 27 entries, positions 0 to 26. That is the same count as the 0-to-26 span of the
	 * single-letter constants.
	 */
	public final static int IDS_t[] = {
		2130968648, 2130968667, 2130968678, 2130968679, 2130968680, 2130968681, 2130968682, 2130968684,
		2130968685, 2130968686, 2130968687, 2130968688, 2130968689, 2130968690, 2130968691, 2130968692,
		2130968693, 2130968694, 2130969240, 2130969241, 2130969313, 2130969488, 2130969493, 2130969591,
		2130969593, 2130970028, 2130970029,
	};
	public final static int IDS_V[] = {
		16843065, 2130969228, 2130969263, 2130969268, 2130969521, 2130969726, 2130969729, 2130969967,
		2130969970, 2130969977,
	};
	/**
	 * Seventeen entries. 2130969079 appears here at position 2, a different place from where it
	 * stands in IDS_a, IDS_k or IDS_b2.
	 */
	public final static int IDS_f0[] = {
		2130968620, 2130968676, 2130969079, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131,
		2130969132, 2130969133, 2130969232, 2130969515, 2130969580, 2130969605, 2130969607, 2130969608,
		2130969681,
	};
	public final static int IDS_g0[] = {
		16843072, 2130968957, 2130969279, 2130969713, 2130969721,
	};
	/**
	 * The first five ids, from 16843039 to 2130968701, match IDS_d6 position for position. From
	 * position 5 on the two arrays differ, so only indexes 0 to 4 mean the same id in both.
	 */
	public final static int IDS_k0[] = {
		16843039, 16843040, 16843840, 2130968676, 2130968701, 2130968702, 2130968703, 2130968704,
		2130968705, 2130968707, 2130968708, 2130968709, 2130968710, 2130969212, 2130969433, 2130969434,
		2130969435, 2130969605, 2130969607, 2130969608, 2130969612, 2130969713, 2130969721, 2130969725,
	};
	public final static int IDS_I0[] = {
		2130968633,
	};
	public final static int IDS_J0[] = {
		2130969665, 2130969724,
	};
	/**
	 * Ids 2130968973 to 2130968979 sit at positions 8 to 12 here but at 0 to 6 in IDS_T5, which
	 * also includes 2130968975 and 2130968978, absent here. For example, 2130968976 is position 10
	 * here and position 3 there.
	 */
	public final static int IDS_K0[] = {
		16843071, 16843072, 2130968758, 2130968759, 2130968760, 2130968762, 2130968763, 2130968764,
		2130968973, 2130968974, 2130968976, 2130968977, 2130968979,
	};
	/**
	 * Eleven entries. Each id is one above the previous, so position p here holds 2130968766 plus
	 * p: position 4 holds 2130968770.
	 */
	public final static int IDS_L0[] = {
		2130968766, 2130968767, 2130968768, 2130968769, 2130968770, 2130968771, 2130968772, 2130968773,
		2130968774, 2130968775, 2130968776,
	};
	public final static int IDS_N0[] = {
		16843016, 2130968824, 2130968825, 2130968826,
	};
	/**
	 * Forty-two entries, positions 0 to 41. Seven ids from the lower range come first, followed by
	 * the larger ones.
	 */
	public final static int IDS_O0[] = {
		16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968830, 2130968831,
		2130968835, 2130968836, 2130968839, 2130968840, 2130968841, 2130968843, 2130968844, 2130968845,
		2130968846, 2130968847, 2130968848, 2130968849, 2130968854, 2130968855, 2130968856, 2130968858,
		2130968873, 2130968874, 2130968875, 2130968876, 2130968877, 2130968878, 2130968879, 2130969095,
		2130969229, 2130969244, 2130969248, 2130969683, 2130969713, 2130969721, 2130969736, 2130969888,
		2130969903,
	};
	/**
	 * 2130969709 is at position 4 here but at position 2 in IDS_A3, even though both arrays end
	 * with 2130969750.
	 */
	public final static int IDS_D1[] = {
		2130968829, 2130968850, 2130968851, 2130968852, 2130969709, 2130969749, 2130969750,
	};
	public final static int IDS_E1[] = {
		2130969264, 2130969266, 2130969267,
	};
	public final static int IDS_I1[] = {
		2130968869, 2130968872,
	};
	public final static int IDS_L1[] = {
		2130968870, 2130969466, 2130969710,
	};
	public final static int IDS_P1[] = {
		2130968884, 2130968885, 2130968886, 2130968980, 2130969109, 2130969110, 2130969111, 2130969112,
		2130969113, 2130969114, 2130969115, 2130969116, 2130969126, 2130969197, 2130969492, 2130969696,
		2130969698, 2130969787, 2130969937, 2130969939, 2130969940, 2130969947, 2130969950, 2130969953,
	};
	public final static int IDS_Q1[] = {
		2130969324, 2130969325,
	};
	/**
	 * 16843173 is at position 0 here and in IDS_I2, but at position 2 in IDS_T4.
	 */
	public final static int IDS_R1[] = {
		16843173, 16843551, 16844359, 2130968634, 2130969309,
	};
	public final static int IDS_S1[] = {
		16843015, 2130968746, 2130968756, 2130968757,
	};
	/**
	 * IDS_T1, IDS_U1 and IDS_W1 share long runs of the same ids, but each adds a few of its own
	 * early on. The shared ids therefore land at different positions: 16843551 is position 13 here
	 * and position 15 in IDS_W1, which has 16843189 and 16843190 before it.
	 */
	public final static int IDS_T1[] = {
		16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
		16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
		16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968637, 2130968640,
		2130968696, 2130968697, 2130968698, 2130968823, 2130968962, 2130968963, 2130969058, 2130969166,
		2130969167, 2130969168, 2130969169, 2130969170, 2130969171, 2130969172, 2130969173, 2130969174,
		2130969175, 2130969176, 2130969177, 2130969178, 2130969180, 2130969181, 2130969182, 2130969183,
		2130969184, 2130969218, 2130969329, 2130969330, 2130969331, 2130969332, 2130969333, 2130969334,
		2130969335, 2130969336, 2130969337, 2130969338, 2130969339, 2130969340, 2130969341, 2130969342,
		2130969343, 2130969344, 2130969345, 2130969346, 2130969347, 2130969348, 2130969349, 2130969350,
		2130969351, 2130969352, 2130969353, 2130969354, 2130969355, 2130969356, 2130969357, 2130969358,
		2130969359, 2130969360, 2130969361, 2130969362, 2130969363, 2130969364, 2130969365, 2130969366,
		2130969367, 2130969368, 2130969369, 2130969370, 2130969371, 2130969372, 2130969373, 2130969374,
		2130969376, 2130969377, 2130969381, 2130969382, 2130969383, 2130969384, 2130969385, 2130969386,
		2130969387, 2130969391, 2130969405, 2130969571, 2130969572, 2130969621, 2130969628, 2130969639,
		2130969660, 2130969661, 2130969662, 2130969980, 2130969982, 2130969984, 2130970035,
	};
	/**
	 * Shares its opening id, 16842948, with IDS_T1 and IDS_W1, but adds 16842965 to 16842969 right
	 * after it. Every later shared id is shifted against those arrays.
	 */
	public final static int IDS_U1[] = {
		16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997,
		16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699,
		16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968696, 2130968697, 2130968698,
		2130968823, 2130968862, 2130968863, 2130968864, 2130968865, 2130968866, 2130968959, 2130968962,
		2130968963, 2130969166, 2130969167, 2130969168, 2130969169, 2130969170, 2130969171, 2130969172,
		2130969173, 2130969174, 2130969175, 2130969176, 2130969177, 2130969178, 2130969180, 2130969181,
		2130969182, 2130969183, 2130969184, 2130969218, 2130969317, 2130969329, 2130969330, 2130969331,
		2130969332, 2130969333, 2130969334, 2130969335, 2130969336, 2130969337, 2130969338, 2130969339,
		2130969340, 2130969341, 2130969342, 2130969343, 2130969344, 2130969345, 2130969346, 2130969347,
		2130969348, 2130969349, 2130969350, 2130969351, 2130969352, 2130969353, 2130969354, 2130969355,
		2130969356, 2130969357, 2130969358, 2130969359, 2130969360, 2130969361, 2130969362, 2130969363,
		2130969364, 2130969365, 2130969366, 2130969367, 2130969368, 2130969369, 2130969370, 2130969371,
		2130969372, 2130969373, 2130969374, 2130969376, 2130969377, 2130969381, 2130969382, 2130969383,
		2130969384, 2130969385, 2130969386, 2130969387, 2130969391, 2130969396, 2130969405,
	};
	public final static int IDS_V1[] = {
		2130968965, 2130969632,
	};
	public final static int IDS_W1[] = {
		16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
		16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
		16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
		2130968637, 2130968640, 2130968696, 2130968697, 2130968698, 2130968823, 2130968958, 2130968962,
		2130968963, 2130969039, 2130969058, 2130969166, 2130969167, 2130969168, 2130969169, 2130969170,
		2130969171, 2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969177, 2130969178,
		2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969218, 2130969329, 2130969330,
		2130969331, 2130969332, 2130969333, 2130969334, 2130969335, 2130969336, 2130969337, 2130969338,
		2130969339, 2130969340, 2130969341, 2130969342, 2130969343, 2130969344, 2130969345, 2130969346,
		2130969348, 2130969349, 2130969350, 2130969351, 2130969352, 2130969353, 2130969354, 2130969355,
		2130969356, 2130969357, 2130969358, 2130969359, 2130969360, 2130969361, 2130969362, 2130969363,
		2130969364, 2130969365, 2130969366, 2130969367, 2130969368, 2130969369, 2130969371, 2130969372,
		2130969373, 2130969374, 2130969376, 2130969377, 2130969381, 2130969382, 2130969383, 2130969384,
		2130969385, 2130969386, 2130969387, 2130969391, 2130969405, 2130969571, 2130969572, 2130969621,
		2130969628, 2130969639, 2130969662, 2130969982, 2130969984,
	};
	/**
	 * Two entries, so only positions 0 and 1 are valid.
	 */
	public final static int IDS_X1[] = {
		2130969308, 2130969785,
	};
	public final static int IDS_Y1[] = {
		16842931, 2130969321, 2130969322, 2130969323, 2130969375, 2130969389, 2130969390,
	};
	public final static int IDS_Z1[] = {
		2130968647, 2130969018, 2130969019, 2130969020, 2130969021, 2130969022, 2130969023, 2130969025,
		2130969026, 2130969027, 2130969519,
	};
	public final static int IDS_a2[] = {
		2130968645, 2130968646, 2130968695, 2130968892, 2130969063, 2130969211, 2130969757, 2130969909,
	};
	/**
	 * A single id that also appears in IDS_a, IDS_k, IDS_c2 and others. Here it is at position 0,
	 * while in IDS_c2 it is at position 1.
	 */
	public final static int IDS_b2[] = {
		2130969079,
	};
	public final static int IDS_c2[] = {
		2130968883, 2130969079, 2130969117, 2130969118, 2130969229, 2130969736, 2130969741,
	};
	/**
	 * IDS_w2 holds only this array's first id. Position 0 reads 2130968699 in both, but position 1
	 * exists only here.
	 */
	public final static int IDS_d2[] = {
		2130968699, 2130968700,
	};
	/**
	 * Seventeen entries, starting with 16842766, the same first id as IDS_A3, IDS_K4 and IDS_j6.
	 */
	public final static int IDS_g2[] = {
		16842766, 2130968676, 2130968677, 2130968714, 2130969079, 2130969095, 2130969134, 2130969135,
		2130969229, 2130969242, 2130969490, 2130969656, 2130969683, 2130969713, 2130969721, 2130969736,
		2130970023,
	};
	public final static int IDS_w2[] = {
		2130968699,
	};
	public final static int IDS_y2[] = {
		2130969296, 2130969411,
	};
	/**
	 * Seven entries, each id one above the last, so position p holds 2130969187 plus p.
	 */
	public final static int IDS_z2[] = {
		2130969187, 2130969188, 2130969189, 2130969190, 2130969191, 2130969192, 2130969193,
	};
	public final static int IDS_A2[] = {
		16844082, 16844083, 16844095, 16844143, 16844144, 2130969185, 2130969194, 2130969195, 2130969196,
		2130970021,
	};
	public final static int IDS_B2[] = {
		16843017, 16843264, 2130969199,
	};
	/**
	 * IDS_G2 is this array without its middle entry. As a result, 16842961 is at position 2 here
	 * but at position 1 there, and a constant of 2 would be out of bounds for IDS_G2.
	 */
	public final static int IDS_F2[] = {
		16842755, 16842960, 16842961,
	};
	public final static int IDS_G2[] = {
		16842755, 16842961,
	};
	/**
	 * Twelve entries, all from the lower id range, at positions 0 to 11.
	 */
	public final static int IDS_H2[] = {
		16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
		16844049, 16844050, 16844051,
	};
	public final static int IDS_I2[] = {
		16843173, 16844052,
	};
	public final static int IDS_J2[] = {
		2130968636, 2130968711, 2130968733, 2130968981, 2130969013, 2130969257, 2130969258, 2130969259,
		2130969260, 2130969603, 2130969685, 2130969686, 2130969689, 2130970037,
	};
	/**
	 * Its first six ids, 2130969433 to 2130969608, appear in IDS_k0 at positions 14 to 19, while
	 * here they fill positions 0 to 5.
	 */
	public final static int IDS_K2[] = {
		2130969433, 2130969434, 2130969435, 2130969605, 2130969607, 2130969608, 2130969610, 2130969612,
	};
	/**
	 * IDS_L2, IDS_M2 and IDS_O2 share most of their ids but differ near the start and at the end.
	 * IDS_i9 drops 16843551, so 16843552 is position 1 here and position 0 there.
	 */
	public final static int IDS_L2[] = {
		16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
		16843560, 16843770, 16843840, 2130969017, 2130969206, 2130969571, 2130969573, 2130969980, 2130969982,
		2130969984,
	};
	/**
	 * IDS_M2 and IDS_O2 both have 21 entries and agree on their first 16. After that IDS_O2
	 * inserts 2130970038, so 2130970039 is position 16 here and position 17 there.
	 */
	public final static int IDS_M2[] = {
		16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
		16843840, 2130969017, 2130969206, 2130969571, 2130969573, 2130969982, 2130969984, 2130970039,
		2130970040, 2130970041, 2130970042, 2130970043,
	};
	public final static int IDS_N2[] = {
		2130969017, 2130969058, 2130969206, 2130969306, 2130969573, 2130969621, 2130969623, 2130969624,
		2130969625, 2130969626, 2130969751, 2130969982,
	};
	public final static int IDS_O2[] = {
		16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
		16843840, 2130969017, 2130969206, 2130969571, 2130969573, 2130969982, 2130969984, 2130970038,
		2130970039, 2130970040, 2130970041, 2130970042,
	};
	public final static int IDS_P2[] = {
		2130969206, 2130969573, 2130969574, 2130969575, 2130969594, 2130969596, 2130969597, 2130969986,
		2130969987, 2130969988, 2130970032, 2130970033, 2130970034,
	};
	/**
	 * 16842948 opens this array as it opens IDS_T1, IDS_U1, IDS_W1, IDS_B5 and IDS_n9, at position
	 * 0 in each. In IDS_R2 it is at position 1. The ids that follow drift apart between these
	 * arrays.
	 */
	public final static int IDS_Q2[] = {
		16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
		2130968696, 2130968697, 2130968698, 2130968823, 2130968962, 2130968963, 2130969218, 2130969329,
		2130969330, 2130969331, 2130969332, 2130969333, 2130969334, 2130969335, 2130969336, 2130969337,
		2130969338, 2130969339, 2130969340, 2130969341, 2130969342, 2130969343, 2130969344, 2130969345,
		2130969346, 2130969347, 2130969348, 2130969349, 2130969350, 2130969351, 2130969352, 2130969353,
		2130969354, 2130969355, 2130969356, 2130969357, 2130969358, 2130969359, 2130969360, 2130969361,
		2130969362, 2130969364, 2130969365, 2130969366, 2130969367, 2130969368, 2130969369, 2130969370,
		2130969371, 2130969372, 2130969373, 2130969374, 2130969376, 2130969377, 2130969381, 2130969382,
		2130969383, 2130969384, 2130969385, 2130969386, 2130969387, 2130969391, 2130969405, 2130969489,
		2130969495, 2130969520, 2130969524,
	};
	public final static int IDS_R2[] = {
		16842927, 16842948, 16843046, 16843047, 16843048, 2130969044, 2130969052, 2130969496, 2130969733,
	};
	public final static int IDS_S2[] = {
		16842931, 16842996, 16842997, 16843137,
	};
	public final static int IDS_T2[] = {
		2130969261, 2130969265, 2130969976,
	};
	/**
	 * Two entries, both from the lower id range.
	 */
	public final static int IDS_U2[] = {
		16843436, 16843437,
	};
	public final static int IDS_V2[] = {
		2130968668, 2130968669, 2130968670, 2130968671, 2130968676,
	};
	public final static int IDS_W2[] = {
		2130969438, 2130969439, 2130969440, 2130969441, 2130969442, 2130969443,
	};
	public final static int IDS_X2[] = {
		16843296, 16843916, 2130969071, 2130969744, 2130969745, 2130969746, 2130969747,
	};
	/**
	 * Twenty-two entries. Ids 16843191 to 16843194 sit at positions 1 to 4 here but at positions 0
	 * to 3 in IDS_P3.
	 */
	public final static int IDS_f3[] = {
		16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968676, 2130968677, 2130968990,
		2130969079, 2130969243, 2130969245, 2130969246, 2130969247, 2130969249, 2130969250, 2130969683,
		2130969713, 2130969721, 2130969788, 2130969789, 2130969952,
	};
	public final static int IDS_A3[] = {
		16842766, 2130968828, 2130969709, 2130969750,
	};
	public final static int IDS_F3[] = {
		16843277, 2130968676, 2130969028, 2130969029, 2130969030, 2130969031, 2130969588, 2130969668,
		2130970054, 2130970055, 2130970056,
	};
	public final static int IDS_P3[] = {
		16843191, 16843192, 16843193, 16843194, 2130969277, 2130969289, 2130969290, 2130969297,
		2130969298, 2130969303,
	};
	public final static int IDS_a4[] = {
		16843237, 2130968761, 2130968830, 2130968832, 2130968833, 2130968834, 2130968835, 2130969683,
		2130969713, 2130969721, 2130969779, 2130969788, 2130969789,
	};
	/**
	 * 2130968756 is position 5 here, position 2 in IDS_S1 and position 0 in IDS_o4, so no single
	 * index reads it from all three.
	 */
	public final static int IDS_b4[] = {
		16843015, 2130968746, 2130968748, 2130968750, 2130968751, 2130968756, 2130968822, 2130968837,
		2130969096, 2130969103, 2130970026,
	};
	public final static int IDS_m4[] = {
		2130969780, 2130969781,
	};
	public final static int IDS_n4[] = {
		2130969045, 2130969050, 2130969051, 2130969053, 2130969315,
	};
	public final static int IDS_o4[] = {
		2130968756, 2130970026,
	};
	public final static int IDS_r4[] = {
		2130969713, 2130969721,
	};
	public final static int IDS_u4[] = {
		2130969913, 2130969914, 2130969915, 2130969916, 2130969971, 2130969972, 2130969973,
	};
	/**
	 * IDS_v4 and IDS_z4 have the same length and differ only at position 0. Their shared ids,
	 * 16844159 and 2130969410, sit at positions 1 and 2 in both.
	 */
	public final static int IDS_v4[] = {
		16843958, 16844159, 2130969410,
	};
	public final static int IDS_z4[] = {
		16842804, 16844159, 2130969410,
	};
	public final static int IDS_D4[] = {
		2130968676, 2130968871, 2130969307,
	};
	public final static int IDS_E4[] = {
		2130969429, 2130969431, 2130969580, 2130969797, 2130969938,
	};
	/**
	 * Each of these six ids also appears in IDS_L4, but IDS_L4 puts others between them. For
	 * example, 16842960 is position 1 here and position 2 there.
	 */
	public final static int IDS_K4[] = {
		16842766, 16842960, 16843156, 16843230, 16843231, 16843232,
	};
	public final static int IDS_L4[] = {
		16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
		16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968635, 2130968966,
		2130969249, 2130969250, 2130969592, 2130969727, 2130969961,
	};
	public final static int IDS_M4[] = {
		16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969655, 2130969790,
	};
	public final static int IDS_N4[] = {
		2130969525, 2130969526, 2130969527, 2130969528, 2130969529, 2130969530,
	};
	public final static int IDS_O4[] = {
		2130968637, 2130968640, 2130969058, 2130969570, 2130969572, 2130969621, 2130969660, 2130969661,
		2130969662, 2130969982,
	};
	public final static int IDS_P4[] = {
		2130969595, 2130969598,
	};
	public final static int IDS_Q4[] = {
		2130968643, 2130969014, 2130969317, 2130969531, 2130969571, 2130969737,
	};
	public final static int IDS_R4[] = {
		2130969032, 2130969318,
	};
	public final static int IDS_S4[] = {
		2130969839, 2130969840, 2130969841,
	};
	public final static int IDS_T4[] = {
		16843093, 16843097, 16843173, 2130969432, 2130969713,
	};
	public final static int IDS_Z4[] = {
		2130968614, 2130968676, 2130969079, 2130969275, 2130969276, 2130969281, 2130969282, 2130969286,
		2130969287, 2130969288, 2130969300, 2130969301, 2130969302, 2130969303, 2130969312, 2130969514,
	};
	public final static int IDS_q5[] = {
		2130969222, 2130969284, 2130969516, 2130969605, 2130969610, 2130969612, 2130969713, 2130969721,
	};
	/**
	 * Thirty-six entries, positions 0 to 35. It begins with 16842931, as IDS_b does.
	 */
	public final static int IDS_r5[] = {
		16842931, 16842964, 16842973, 16843039, 2130968717, 2130969050, 2130969051, 2130969069,
		2130969079, 2130969222, 2130969276, 2130969278, 2130969280, 2130969281, 2130969282, 2130969283,
		2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295,
		2130969299, 2130969301, 2130969303, 2130969304, 2130969514, 2130969713, 2130969721, 2130969791,
		2130969792, 2130969793, 2130969794, 2130969962,
	};
	public final static int IDS_s5[] = {
		2130968868, 2130969838,
	};
	public final static int IDS_t5[] = {
		2130968649, 2130969055, 2130969056, 2130969057, 2130969409, 2130969485, 2130969494, 2130969576,
		2130969586, 2130969600, 2130969684, 2130969761, 2130969762, 2130969763, 2130969764, 2130969765,
		2130969963, 2130969964, 2130969965,
	};
	/**
	 * 16843126 is position 0 here and position 1 in IDS_Z6.
	 */
	public final static int IDS_u5[] = {
		16843126, 16843465, 2130969602,
	};
	public final static int IDS_v5[] = {
		2130969776,
	};
	public final static int IDS_w5[] = {
		16842972, 16843551, 2130969363, 2130969571, 2130970035,
	};
	/**
	 * One entry, 2130969466, the same id found at position 1 of IDS_L1.
	 */
	public final static int IDS_x5[] = {
		2130969466,
	};
	public final static int IDS_z5[] = {
		2130969522, 2130970027,
	};
	public final static int IDS_A5[] = {
		2130969604, 2130969611,
	};
	public final static int IDS_B5[] = {
		16842948, 16842987, 16842993, 2130969136, 2130969137, 2130969138, 2130969139, 2130969140,
		2130969319, 2130969682, 2130969756, 2130969767,
	};
	public final static int IDS_D5[] = {
		2130969270,
	};
	public final static int IDS_E5[] = {
		2130968706,
	};
	public final static int IDS_G5[] = {
		16842804, 16843087, 16843088, 2130968676, 2130969033, 2130969035, 2130969079, 2130969198,
		2130969230, 2130969580, 2130969788, 2130969789, 2130969936,
	};
	public final static int IDS_H5[] = {
		16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968638, 2130968639,
		2130968658, 2130968665, 2130968676, 2130968873, 2130968956, 2130969034, 2130969213, 2130969222,
		2130969230, 2130969251, 2130969316, 2130969663, 2130969664, 2130969699, 2130969700, 2130969701,
		2130969795, 2130969804, 2130970025, 2130970036,
	};
	public final static int IDS_I5[] = {
		2130968985, 2130968986, 2130968987, 2130968988, 2130968989, 2130968991, 2130968992, 2130968993,
		2130968994, 2130968995,
	};
	public final static int IDS_T5[] = {
		2130968973, 2130968974, 2130968975, 2130968976, 2130968977, 2130968978, 2130968979, 2130969713,
		2130969721, 2130969788, 2130969789,
	};
	public final static int IDS_d6[] = {
		16843039, 16843040, 16843840, 2130968676, 2130968701, 2130968984, 2130969713, 2130969721,
	};
	/**
	 * Thirty entries, positions 0 to 29. It ends with 2130969974 to 2130969976, and the last of
	 * these also closes IDS_T2.
	 */
	public final static int IDS_j6[] = {
		16842766, 16842788, 16843078, 16843486, 16843487, 2130969219, 2130969220, 2130969310, 2130969311,
		2130969523, 2130969910, 2130969911, 2130969912, 2130969917, 2130969918, 2130969919, 2130969923,
		2130969924, 2130969925, 2130969926, 2130969927, 2130969931, 2130969932, 2130969933, 2130969967,
		2130969968, 2130969969, 2130969974, 2130969975, 2130969976,
	};
	public final static int IDS_N6[] = {
		2130969753, 2130969754, 2130969755,
	};
	public final static int IDS_O6[] = {
		16843039, 2130968612, 2130968641, 2130968672, 2130968676, 2130968677, 2130969079, 2130969486,
		2130969713, 2130969721,
	};
	public final static int IDS_Z6[] = {
		16842930, 16843126, 16843131, 16843362, 2130969642,
	};
	public final static int IDS_a7[] = {
		16842960, 2130968964,
	};
	public final static int IDS_b7[] = {
		16843036, 16843156, 16843157, 16843158, 16843532, 16843533,
	};
	public final static int IDS_c7[] = {
		16843161,
	};
	public final static int IDS_d7[] = {
		2130969036,
	};
	/**
	 * 16843074 is position 2 here but position 0 in IDS_p.
	 */
	public final static int IDS_e7[] = {
		16843044, 16843045, 16843074, 2130969738, 2130969760, 2130969805, 2130969806, 2130969808,
		2130969920, 2130969921, 2130969922, 2130969966, 2130969978, 2130969979,
	};
	public final static int IDS_f7[] = {
		2130970026,
	};
	public final static int IDS_g7[] = {
		16842754, 16842994, 16843087,
	};
	/**
	 * Twenty-seven entries, with 2130969831 and 2130969834 absent. A position therefore cannot be
	 * found by subtracting the first id: 2130969832 sits at position 22, not 23.
	 */
	public final static int IDS_h7[] = {
		2130969809, 2130969810, 2130969811, 2130969812, 2130969813, 2130969814, 2130969815, 2130969816,
		2130969817, 2130969818, 2130969819, 2130969820, 2130969821, 2130969822, 2130969823, 2130969824,
		2130969825, 2130969826, 2130969827, 2130969828, 2130969829, 2130969830, 2130969832, 2130969833,
		2130969835, 2130969836, 2130969837,
	};
	/**
	 * Its last four ids also end IDS_r, but between them IDS_r has 2130969314 and 2130969410. So
	 * 2130969186 is position 12 here and position 16 there.
	 */
	public final static int IDS_i7[] = {
		16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
		16843108, 16843692, 16844165, 2130969186, 2130969195, 2130969842, 2130969898,
	};
	public final static int IDS_w7[] = {
		2130969893,
	};
	/**
	 * Seventy-four entries, so the last valid position is 73, the value of ID_S8, the largest
	 * index constant in this class.
	 */
	public final static int IDS_y7[] = {
		16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968722, 2130968723,
		2130968724, 2130968725, 2130968726, 2130968727, 2130968728, 2130968729, 2130968730, 2130968731,
		2130968732, 2130968996, 2130968997, 2130968998, 2130968999, 2130969000, 2130969001, 2130969015,
		2130969016, 2130969085, 2130969086, 2130969087, 2130969088, 2130969089, 2130969090, 2130969091,
		2130969092, 2130969097, 2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969104,
		2130969105, 2130969108, 2130969224, 2130969225, 2130969226, 2130969227, 2130969234, 2130969235,
		2130969236, 2130969237, 2130969616, 2130969617, 2130969618, 2130969619, 2130969620, 2130969629,
		2130969630, 2130969631, 2130969644, 2130969645, 2130969646, 2130969713, 2130969721, 2130969769,
		2130969770, 2130969771, 2130969772, 2130969773, 2130969774, 2130969775, 2130969801, 2130969802,
		2130969803,
	};
	public final static int IDS_T8[] = {
		16842804, 2130969093, 2130969094,
	};
	/**
	 * Ids 2130968967 to 2130968972 fill positions 5 to 10 here but positions 3 to 8 in IDS_a.
	 */
	public final static int IDS_X8[] = {
		16842927, 16843072, 2130968747, 2130968881, 2130968882, 2130968967, 2130968968, 2130968969,
		2130968970, 2130968971, 2130968972, 2130969428, 2130969430, 2130969487, 2130969514, 2130969578,
		2130969579, 2130969642, 2130969796, 2130969798, 2130969799, 2130969937, 2130969941, 2130969942,
		2130969943, 2130969944, 2130969945, 2130969946, 2130969948, 2130969949,
	};
	public final static int IDS_Y8[] = {
		16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968676, 2130969735,
	};
	/**
	 * Twelve entries. Apart from lacking 16843551, the first eleven match IDS_L2's run of
	 * lower-range ids.
	 */
	public final static int IDS_i9[] = {
		16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
		16843770, 16843840, 2130969980,
	};
	public final static int IDS_j9[] = {
		16842960, 2130968664, 2130968960, 2130968961, 2130969074, 2130969318, 2130969568, 2130969621,
		2130969768, 2130969981, 2130969983,
	};
	/**
	 * 2130968964 is position 0 here and position 1 in IDS_a7.
	 */
	public final static int IDS_k9[] = {
		2130968964, 2130969677, 2130969678, 2130969679, 2130969680,
	};
	public final static int IDS_l9[] = {
		16842752, 16842970, 2130969606, 2130969609, 2130969908,
	};
	public final static int IDS_m9[] = {
		16842964, 2130968676, 2130968677,
	};
	/**
	 * One entry, so only index 0 is valid.
	 */
	public final static int IDS_n9[] = {
		16842948,
	};
	/**
	 * Three lower-range ids. 16842960, at position 0 here, is at position 1 in IDS_i and position
	 * 0 in IDS_a7.
	 */
	public final static int IDS_o9[] = {
		16842960, 16842994, 16842995,
	};
};
