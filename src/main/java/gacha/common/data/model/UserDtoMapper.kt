/*
 * Turns a UserDto into a User in one of two ways. One is a plain field-by-field copy. The other
 * lays the DTO over an earlier User, so fields the DTO leaves null keep their prior values. The
 * one-argument map is the Mapper override.
 */
package gacha.common.data.model

import com.dortalin.modelmapper.Mapper

class UserDtoMapper : Mapper<UserDto, User> {
    /**
     * A null DTO field falls back to originalUser, so a null tokenBalance with an original of 40
     * yields 40, while a DTO value of 15 yields 15. The last four fields are taken from the DTO
     * without fallback, so a null tokenSpent or phoneNumber replaces the earlier value. With
     * originalUser null, the result equals the one-argument map.
     */
    fun map(input: UserDto, originalUser: User?): User = User(
        id = input.id,
        shopifyId = input.shopifyId ?: originalUser?.shopifyId,
        tokenBalance = input.tokenBalance ?: originalUser?.tokenBalance,
        pointBalance = input.pointBalance ?: originalUser?.pointBalance,
        accessTokens = input.accessTokens ?: originalUser?.accessTokens,
        name = input.name ?: originalUser?.name,
        lastName = input.lastName ?: originalUser?.lastName,
        email = input.email ?: originalUser?.email,
        consecutiveDaysPlayed = input.consecutiveDaysPlayed ?: originalUser?.consecutiveDaysPlayed,
        unclaimedPlayBonuses = input.unclaimedPlayBonuses ?: originalUser?.unclaimedPlayBonuses,
        unclaimedNotificationBonuses = input.unclaimedNotificationBonuses?.toMutableList()
            ?: originalUser?.unclaimedNotificationBonuses,
        purchasedGamesSku = input.purchasedGamesSku,
        tokenSpent = input.tokenSpent,
        phoneVerified = input.phoneVerified,
        phoneNumber = input.phoneNumber,
    )

    /**
     * Copies each field as is, except unclaimedNotificationBonuses, which goes into a new mutable
     * list, so the User does not share that list with the DTO.
     */
    override fun map(input: UserDto): User = User(
        id = input.id,
        shopifyId = input.shopifyId,
        tokenBalance = input.tokenBalance,
        pointBalance = input.pointBalance,
        accessTokens = input.accessTokens,
        name = input.name,
        lastName = input.lastName,
        email = input.email,
        consecutiveDaysPlayed = input.consecutiveDaysPlayed,
        unclaimedPlayBonuses = input.unclaimedPlayBonuses,
        unclaimedNotificationBonuses = input.unclaimedNotificationBonuses?.toMutableList(),
        purchasedGamesSku = input.purchasedGamesSku,
        tokenSpent = input.tokenSpent,
        phoneVerified = input.phoneVerified,
        phoneNumber = input.phoneNumber,
    )
}
