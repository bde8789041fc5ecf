/*
 * Declares an empty class with no properties, constructor parameters or members.
 */
package gacha.common.data.model

class Errors
