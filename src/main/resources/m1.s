# Scene of a new game: the village with the hero at the crossroads.
map 1 11 13 1 魔法镇
run /v1.s
