/*
 * Class with no state, usable as a result type that carries no data.
 */
package gacha.common.data.model

class Success
