# Cell (17,4) of map 1: down into the inn's cellar. No flying indoors.
map 2 7 15 0 旅店地窖
fly 0
monster 3 mon1 7 5 1 /cellar.s
flash 4
