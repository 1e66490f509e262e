# Innkeeper: gives the cellar side quest, then sells drinks that change the hero's personality.
if innDone == 1 menu
say 旅店老板 地窖里闹史莱姆，吵得客人都睡不着……
say 旅店老板 地窖的入口就在村子东北角。\n那些史莱姆白天躲着，晚上出来捣乱。\n能帮我把它们赶走吗？
side 2 1
set innDone 1
end
:menu
say 旅店老板 尝尝我的新品吧，喝下去连性格都会变哦！
choice 勇气汉堡|寂寞可乐|不用了
if optionIndex == 0 brave
if optionIndex == 1 calm
end
:brave
personality 5
msg 1000 凯恩的性格变为勇敢！
end
:calm
personality 4
msg 1000 凯恩的性格变为冷静！
