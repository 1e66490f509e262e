# New game (GameCanvas.startGame): loading bar, story stage, first main quest, then the village.
loading 16
set ST 1
quest 0 1
# The 秘籍 list offers the permanent flying carpet from the start.
carpet
run /m1.s
