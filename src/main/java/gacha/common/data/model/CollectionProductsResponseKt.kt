package gacha.common.data.model
