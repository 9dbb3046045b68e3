package com.selterex.library.base.model

/**
 * A row of the game list: a game or one of the list's own rows (headers, ads, banners).
 */
interface GameItem
