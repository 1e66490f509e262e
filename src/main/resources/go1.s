# Cell (7,17) of map 2: back up to the village, next to the cellar door.
map 1 17 6 1 魔法镇
run /v1.s
