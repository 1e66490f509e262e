# The village: its people, the slime outside, the weather; the opening scene on a new game.
npc 1 npc1 8 9 1 /chief.s
npc 2 npc2 13 10 1 /grocer.s
npc 3 npc1 13 15 1 /smith.s
npc 4 npc2 6 14 3 /inn.s
npc 5 npc2 16 8 1 /kid.s
monster 3 mon1 3 21 0 /slime.s
weather 2 12
if ST == 1 intro
end
:intro
page intro 0 魔盒传奇\n\n魔法镇世代供奉着一只神秘的魔盒。\n直到那一夜……
pan 0 48 4
wait 500
pan 0 -48 4
flash 6
say 村长 凯恩！不好了，村里供奉的魔盒被盗走了！
say 凯恩 什么？我这就去把它找回来！
say 莉娜 等等，凯恩，我也一起去！
join 1
skill 1 0
skill 1 11
set ST 2
msg 0 莉娜加入了队伍
control
