package anaphor;

/**
 * What an anaphor refers to: a local variable declaration, or an expression whose value a
 * generated local keeps, with the offsets of the expression and of the statement that holds it.
 *
 * @param whole whether the expression is the whole of an expression statement
 */
record Anchor(String variable, int start, int end, int statement, boolean whole) {
}
