# Victory in the cellar: the side quest is done; a reward and a new companion.
add slimeKills 1
if slimeKills > 1 again
side 2 2
say 凯恩 地窖里的史莱姆被赶走了！
gold 300
stone 0 1
say 洛克 好身手！我叫洛克，让我也加入吧。
join 2
skill 2 21
end
:again
say 凯恩 又赶走了一只史莱姆。
