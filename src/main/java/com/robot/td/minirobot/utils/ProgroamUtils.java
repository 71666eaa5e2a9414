/*
 * Keeps, as static strings, the block-editor workspace XML and the answer Lua that the app ships:
 * the official program for each model and the practice missions. Small builders (block, chain,
 * value, statement, number and the block shortcuts) assemble the mission XML when the class loads.
 * block leaves each tag open, so chain can nest the following block inside <next> before closing
 * it. getDefaultProgram matches a model name against OFFICIAL_MODELS, and the mission getters read
 * one column of a MISSIONS row by index. checkAnswer compares the Lua the editor produced with the
 * stored answer, and getAudioAssetPath probes the assets for a sound file.
 */
package com.robot.td.minirobot.utils;

import com.robot.td.minirobot.R;

import java.io.IOException;

/**
 * The programs the app ships: one official program for each official model, named as the model,
 * and the missions (hint workspace, starting blocks, answer and hint text in the 12 languages).
 */
public class ProgroamUtils {

    /**
     * The official models (string ids of their names), in list order.
     */
    public static final int[] OFFICIAL_MODELS = {R.string.Forklift, R.string.PingPongCar, R.string.Tiger,
            R.string.SumoBot, R.string.TigerChariot, R.string.Robot, R.string.Tricycle};

    /**
     * Per mission: hint workspace, starting blocks, the Lua of the right answer (as the editor
     * page generates it), then the hint text in CN, TW, US, Spanish, French, Portuguese, Italian,
     * Japanese, Polish, German, Cambodia, Russia. Mission index i unlocks practice_checkpoint_(i+2).
     */
    private static final String[][] MISSIONS = {
            {workspace(chain(led("ALL", "COLOR1"))),
                    loose("tudao_led"),
                    "Tudao_led('ALL', 'COLOR1')\n",
                    "把所有灯点亮成红色。", "把所有燈點亮成紅色。", "Light all the lights red.",
                    "Enciende todas las luces en rojo.", "Allume toutes les lumières en rouge.",
                    "Acenda todas as luzes em vermelho.", "Accendi tutte le luci di rosso.",
                    "すべてのライトを赤く点灯しよう。", "Zapal wszystkie światła na czerwono.",
                    "Schalte alle Lichter rot ein.", "បំភ្លឺភ្លើងទាំងអស់ជាពណ៌ក្រហម។", "Зажги все огни красным."},
            {workspace(chain(block("tudao_motor_action", "PORT", "PORT1", "DIR", "CLOCKWISE", "SPEED", "8"))),
                    loose("tudao_motor_action"),
                    "Tudao_motorAction('PORT1', 'CLOCKWISE', 8)\n",
                    "让电机1以速度8顺时针转动。", "讓馬達1以速度8順時針轉動。", "Turn motor 1 clockwise at speed 8.",
                    "Haz girar el motor 1 en sentido horario a velocidad 8.",
                    "Fais tourner le moteur 1 dans le sens horaire à la vitesse 8.",
                    "Faça o motor 1 girar no sentido horário na velocidade 8.",
                    "Fai girare il motore 1 in senso orario a velocità 8.", "モーター1を速さ8で時計回りに回そう。",
                    "Obróć silnik 1 zgodnie z ruchem wskazówek zegara z prędkością 8.",
                    "Drehe Motor 1 mit Tempo 8 im Uhrzeigersinn.", "បង្វិលម៉ូទ័រ 1 តាមទ្រនិចនាឡិកា ល្បឿន 8 ។",
                    "Поверни мотор 1 по часовой стрелке со скоростью 8."},
            {workspace(chain(motor("PORT1"), sleep(20), stopAll())),
                    loose("tudao_motor_action", "tudao_sleep", "tudao_motor_stop"),
                    "Tudao_motorAction('PORT1', 'CLOCKWISE', 6)\nTudao_sleep(20)\nTudao_motorStop('ALL')\n",
                    "让电机1转动2秒，然后停止全部电机。", "讓馬達1轉動2秒，然後停止全部馬達。",
                    "Turn motor 1 for 2 seconds, then stop all motors.",
                    "Haz girar el motor 1 durante 2 segundos y luego detén todos los motores.",
                    "Fais tourner le moteur 1 pendant 2 secondes, puis arrête tous les moteurs.",
                    "Gire o motor 1 por 2 segundos e depois pare todos os motores.",
                    "Fai girare il motore 1 per 2 secondi, poi ferma tutti i motori.",
                    "モーター1を2秒回してから、すべてのモーターを止めよう。",
                    "Obracaj silnikiem 1 przez 2 sekundy, potem zatrzymaj wszystkie silniki.",
                    "Drehe Motor 1 zwei Sekunden lang und stoppe dann alle Motoren.",
                    "បង្វិលម៉ូទ័រ 1 រយៈពេល 2 វិនាទី រួចបញ្ឈប់ម៉ូទ័រទាំងអស់។",
                    "Крути мотор 1 две секунды, затем останови все моторы."},
            {workspace(chain(motor("PORT1"), motor("PORT2"), sleep(20), stopAll())),
                    loose("tudao_motor_action", "tudao_motor_action", "tudao_sleep", "tudao_motor_stop"),
                    "Tudao_motorAction('PORT1', 'CLOCKWISE', 6)\nTudao_motorAction('PORT2', 'CLOCKWISE', 6)\n"
                            + "Tudao_sleep(20)\nTudao_motorStop('ALL')\n",
                    "让电机1和电机2顺时针转动2秒，然后停止全部电机。", "讓馬達1和馬達2順時針轉動2秒，然後停止全部馬達。",
                    "Turn motors 1 and 2 clockwise for 2 seconds, then stop all motors.",
                    "Haz girar los motores 1 y 2 en sentido horario durante 2 segundos y luego detén todos los motores.",
                    "Fais tourner les moteurs 1 et 2 dans le sens horaire pendant 2 secondes, puis arrête tous les moteurs.",
                    "Gire os motores 1 e 2 no sentido horário por 2 segundos e depois pare todos os motores.",
                    "Fai girare i motori 1 e 2 in senso orario per 2 secondi, poi ferma tutti i motori.",
                    "モーター1と2を時計回りに2秒回してから、すべてのモーターを止めよう。",
                    "Obracaj silnikami 1 i 2 zgodnie z ruchem wskazówek zegara przez 2 sekundy, potem zatrzymaj wszystkie silniki.",
                    "Drehe die Motoren 1 und 2 zwei Sekunden lang im Uhrzeigersinn und stoppe dann alle Motoren.",
                    "បង្វិលម៉ូទ័រ 1 និង 2 តាមទ្រនិចនាឡិកា រយៈពេល 2 វិនាទី រួចបញ្ឈប់ម៉ូទ័រទាំងអស់។",
                    "Крути моторы 1 и 2 по часовой стрелке две секунды, затем останови все моторы."},
            {workspace(chain(motor("PORT1"), block("tudao_motor_action", "PORT", "PORT2", "DIR", "ANTICLOCKWISE",
                    "SPEED", "6"), sleep(10), stopAll())),
                    loose("tudao_motor_action", "tudao_motor_action", "tudao_sleep", "tudao_motor_stop"),
                    "Tudao_motorAction('PORT1', 'CLOCKWISE', 6)\nTudao_motorAction('PORT2', 'ANTICLOCKWISE', 6)\n"
                            + "Tudao_sleep(10)\nTudao_motorStop('ALL')\n",
                    "电机1顺时针、电机2逆时针转动1秒，然后停止全部电机。", "馬達1順時針、馬達2逆時針轉動1秒，然後停止全部馬達。",
                    "Turn motor 1 clockwise and motor 2 anticlockwise for 1 second, then stop all motors.",
                    "Gira el motor 1 en sentido horario y el motor 2 en sentido antihorario durante 1 segundo; luego detén todos los motores.",
                    "Fais tourner le moteur 1 dans le sens horaire et le moteur 2 dans le sens antihoraire pendant 1 seconde, puis arrête tous les moteurs.",
                    "Gire o motor 1 no sentido horário e o motor 2 no anti-horário por 1 segundo e depois pare todos os motores.",
                    "Fai girare il motore 1 in senso orario e il motore 2 in senso antiorario per 1 secondo, poi ferma tutti i motori.",
                    "モーター1を時計回り、モーター2を反時計回りに1秒回してから、すべてのモーターを止めよう。",
                    "Obracaj silnikiem 1 zgodnie, a silnikiem 2 przeciwnie do ruchu wskazówek zegara przez 1 sekundę, potem zatrzymaj wszystkie silniki.",
                    "Drehe Motor 1 im und Motor 2 gegen den Uhrzeigersinn eine Sekunde lang und stoppe dann alle Motoren.",
                    "បង្វិលម៉ូទ័រ 1 តាមទ្រនិចនាឡិកា និងម៉ូទ័រ 2 ច្រាសទ្រនិចនាឡិកា រយៈពេល 1 វិនាទី រួចបញ្ឈប់ម៉ូទ័រទាំងអស់។",
                    "Крути мотор 1 по часовой, а мотор 2 против часовой стрелки одну секунду, затем останови все моторы."},
            {workspace(chain(block("controls_repeat_ext") + number("TIMES", 3) + statement("DO",
                    chain(led("ALL", "COLOR1"), sleep(5), led("ALL", "COLOR0"), sleep(5))))),
                    loose("controls_repeat_ext", "tudao_led", "tudao_sleep", "tudao_led", "tudao_sleep"),
                    "for count = 1, 3 do\n  Tudao_led('ALL', 'COLOR1')\n  Tudao_sleep(5)\n  Tudao_led('ALL', 'COLOR0')\n"
                            + "  Tudao_sleep(5)\nend\n",
                    "让所有灯闪烁3次：红色，等待0.5秒，黑色，等待0.5秒。", "讓所有燈閃爍3次：紅色，等待0.5秒，黑色，等待0.5秒。",
                    "Blink all the lights 3 times: red, wait 0.5 s, black, wait 0.5 s.",
                    "Haz parpadear todas las luces 3 veces: rojo, espera 0,5 s, negro, espera 0,5 s.",
                    "Fais clignoter toutes les lumières 3 fois : rouge, attends 0,5 s, noir, attends 0,5 s.",
                    "Pisque todas as luzes 3 vezes: vermelho, espere 0,5 s, preto, espere 0,5 s.",
                    "Fai lampeggiare tutte le luci 3 volte: rosso, aspetta 0,5 s, nero, aspetta 0,5 s.",
                    "すべてのライトを3回点滅させよう：赤、0.5秒待つ、黒、0.5秒待つ。",
                    "Mrugnij wszystkimi światłami 3 razy: czerwony, czekaj 0,5 s, czarny, czekaj 0,5 s.",
                    "Lass alle Lichter dreimal blinken: rot, 0,5 s warten, schwarz, 0,5 s warten.",
                    "ធ្វើឱ្យភ្លើងទាំងអស់ភ្លឹបភ្លែត 3 ដង៖ ក្រហម រង់ចាំ 0.5 វិនាទី ខ្មៅ រង់ចាំ 0.5 វិនាទី។",
                    "Мигни всеми огнями 3 раза: красный, жди 0,5 с, чёрный, жди 0,5 с."},
            {workspace(chain(block("tudao_play_sound", "SOUND", "clap"))),
                    loose("tudao_play_sound"),
                    "Tudao_playSound('clap')\n",
                    "播放拍手声。", "播放拍手聲。", "Play the clapping sound.", "Reproduce el sonido de aplausos.",
                    "Joue le son des applaudissements.", "Toque o som de palmas.", "Riproduci il suono dell'applauso.",
                    "拍手の音を鳴らそう。", "Odtwórz dźwięk klaskania.", "Spiele das Klatschen ab.", "ចាក់សំឡេងទះដៃ។",
                    "Включи звук хлопков."},
            {workspace(chain(note("do"), note("re"), note("mi"))),
                    loose("tudao_gamut", "tudao_gamut", "tudao_gamut"),
                    "Tudao_gamut('do')\nTudao_gamut('re')\nTudao_gamut('mi')\n",
                    "依次演奏音符 Do、Re、Mi。", "依次演奏音符 Do、Re、Mi。", "Play the notes Do, Re, Mi.",
                    "Toca las notas Do, Re, Mi.", "Joue les notes Do, Re, Mi.", "Toque as notas Do, Re, Mi.",
                    "Suona le note Do, Re, Mi.", "音符 Do、Re、Mi を順に鳴らそう。", "Zagraj nuty Do, Re, Mi.",
                    "Spiele die Noten Do, Re, Mi.", "លេងណោត Do, Re, Mi ។", "Сыграй ноты Do, Re, Mi."},
            {workspace(chain(block("tudao_bgm_start", "BGM", "bgm1"), sleep(30), block("tudao_bgm_end"))),
                    loose("tudao_bgm_start", "tudao_sleep", "tudao_bgm_end"),
                    "Tudao_bgmStart('bgm1')\nTudao_sleep(30)\nTudao_bgmEnd()\n",
                    "播放背景音乐1三秒，然后停止背景音乐。", "播放背景音樂1三秒，然後停止背景音樂。",
                    "Play background music 1 for 3 seconds, then stop it.",
                    "Pon la música de fondo 1 durante 3 segundos y luego detenla.",
                    "Lance la musique de fond 1 pendant 3 secondes, puis arrête-la.",
                    "Toque a música de fundo 1 por 3 segundos e depois pare-a.",
                    "Avvia la musica di sottofondo 1 per 3 secondi, poi fermala.", "BGM 1 を3秒流してから止めよう。",
                    "Włącz muzykę w tle 1 na 3 sekundy, potem ją zatrzymaj.",
                    "Spiele Hintergrundmusik 1 drei Sekunden lang und stoppe sie dann.",
                    "ចាក់តន្ត្រីផ្ទៃខាងក្រោយ 1 រយៈពេល 3 វិនាទី រួចបញ្ឈប់វា។",
                    "Включи фоновую музыку 1 на 3 секунды, затем выключи её."},
            {workspace(chain(block("tudao_show_score") + number("A", 3) + number("B", 2))),
                    "<xml><block type=\"tudao_show_score\" x=\"40\" y=\"40\">" + number("A", 0) + number("B", 0)
                            + "</block></xml>",
                    "Tudao_showScore(3, 2)\n",
                    "显示比分 3 : 2。", "顯示比分 3 : 2。", "Show the score 3 : 2.", "Muestra el marcador 3 : 2.",
                    "Affiche le score 3 : 2.", "Mostre o placar 3 : 2.", "Mostra il punteggio 3 : 2.",
                    "スコア 3 : 2 を表示しよう。", "Pokaż wynik 3 : 2.", "Zeige den Spielstand 3 : 2.",
                    "បង្ហាញពិន្ទុ 3 : 2 ។", "Покажи счёт 3 : 2."},
            {workspace(chain(block("tudao_recording"))),
                    loose("tudao_recording"),
                    "Tudao_recording('recorderFile')\n",
                    "在录音块里录一段声音，然后播放它。", "在錄音積木裡錄一段聲音，然後播放它。",
                    "Record a sound in the recording block, then play it.",
                    "Graba un sonido en el bloque de grabación y luego reprodúcelo.",
                    "Enregistre un son dans le bloc d'enregistrement, puis joue-le.",
                    "Grave um som no bloco de gravação e depois toque-o.",
                    "Registra un suono nel blocco di registrazione, poi riproducilo.",
                    "録音ブロックで音を録音して、再生しよう。", "Nagraj dźwięk w bloku nagrania, potem go odtwórz.",
                    "Nimm im Aufnahme-Block einen Ton auf und spiele ihn ab.", "ថតសំឡេងក្នុងប្លុកថតសំឡេង រួចចាក់វា។",
                    "Запиши звук в блоке записи, затем воспроизведи его."},
            {workspace(chain(motor("PORT1"), block("controls_whileUntil", "MODE", "UNTIL")
                    + value("BOOL", chain(block("tudao_tracking", "SENSOR", "SENSOR1", "STATE", "YES"))), stopAll())),
                    loose("tudao_motor_action", "controls_whileUntil", "tudao_tracking", "tudao_motor_stop"),
                    "Tudao_motorAction('PORT1', 'CLOCKWISE', 6)\nwhile not Tudao_tracking('SENSOR1', 'YES') do\nend\n"
                            + "Tudao_motorStop('ALL')\n",
                    "让电机1转动，直到巡线传感器1在黑线上，然后停止全部电机。",
                    "讓馬達1轉動，直到循線感測器1在黑線上，然後停止全部馬達。",
                    "Turn motor 1 until line sensor 1 is on the line, then stop all motors.",
                    "Haz girar el motor 1 hasta que el sensor de línea 1 esté sobre la línea y luego detén todos los motores.",
                    "Fais tourner le moteur 1 jusqu'à ce que le capteur de ligne 1 soit sur la ligne, puis arrête tous les moteurs.",
                    "Gire o motor 1 até o sensor de linha 1 estar sobre a linha e depois pare todos os motores.",
                    "Fai girare il motore 1 finché il sensore di linea 1 è sulla linea, poi ferma tutti i motori.",
                    "ラインセンサー1が線の上に来るまでモーター1を回し、すべてのモーターを止めよう。",
                    "Obracaj silnikiem 1, aż czujnik linii 1 znajdzie się na linii, potem zatrzymaj wszystkie silniki.",
                    "Drehe Motor 1, bis Liniensensor 1 auf der Linie ist, und stoppe dann alle Motoren.",
                    "បង្វិលម៉ូទ័រ 1 រហូតដល់ឧបករណ៍ចាប់ខ្សែ 1 នៅលើខ្សែ រួចបញ្ឈប់ម៉ូទ័រទាំងអស់។",
                    "Крути мотор 1, пока датчик линии 1 не окажется на линии, затем останови все моторы."},
            {workspace(chain(block("controls_if") + value("IF0", chain(sees())) + statement("DO0",
                    chain(block("tudao_play_sound", "SOUND", "horn"))))),
                    loose("controls_if", "tudao_distance", "tudao_play_sound"),
                    "if Tudao_distanceSensor('SENSOR1', 'YES') then\n  Tudao_playSound('horn')\nend\n",
                    "如果距离传感器1检测到物体，就播放喇叭声。", "如果距離感測器1偵測到物體，就播放喇叭聲。",
                    "If distance sensor 1 sees something, sound the horn.",
                    "Si el sensor de distancia 1 detecta algo, haz sonar la bocina.",
                    "Si le capteur de distance 1 voit quelque chose, fais sonner le klaxon.",
                    "Se o sensor de distância 1 detectar algo, toque a buzina.",
                    "Se il sensore di distanza 1 vede qualcosa, suona il clacson.",
                    "距離センサー1が何かを見つけたら、ホーンを鳴らそう。",
                    "Jeśli czujnik odległości 1 coś wykryje, zatrąb klaksonem.",
                    "Wenn Abstandssensor 1 etwas sieht, lass die Hupe ertönen.",
                    "បើឧបករណ៍ចាប់ចម្ងាយ 1 ឃើញអ្វីមួយ ចូរបន្លឺស៊ីផ្លេ។", "Если датчик расстояния 1 что-то видит, включи гудок."},
            {workspace(chain(block("controls_if") + value("IF0", chain(block("logic_compare", "OP", "GT")
                    + value("A", chain(block("tudao_mic"))) + number("B", 3))) + statement("DO0",
                    chain(led("ALL", "COLOR2"))))),
                    loose("controls_if", "logic_compare", "tudao_mic", "math_number", "tudao_led"),
                    "if Tudao_getMicValue() > 3 then\n  Tudao_led('ALL', 'COLOR2')\nend\n",
                    "如果麦克风音量大于3，就把所有灯点亮成绿色。", "如果麥克風音量大於3，就把所有燈點亮成綠色。",
                    "If the microphone level is above 3, light all the lights green.",
                    "Si el nivel del micrófono es mayor que 3, enciende todas las luces en verde.",
                    "Si le niveau du micro dépasse 3, allume toutes les lumières en vert.",
                    "Se o nível do microfone for maior que 3, acenda todas as luzes em verde.",
                    "Se il livello del microfono è sopra 3, accendi tutte le luci di verde.",
                    "マイクの音量が3より大きければ、すべてのライトを緑に点灯しよう。",
                    "Jeśli poziom mikrofonu jest większy niż 3, zapal wszystkie światła na zielono.",
                    "Wenn der Mikrofonpegel über 3 liegt, schalte alle Lichter grün ein.",
                    "បើកម្រិតមីក្រូហ្វូនលើសពី 3 ចូរបំភ្លឺភ្លើងទាំងអស់ជាពណ៌បៃតង។",
                    "Если уровень микрофона больше 3, зажги все огни зелёным."},
            {workspace(chain(block("controls_repeat_ext") + number("TIMES", 10) + statement("DO", chain(
                    block("controls_if") + "<mutation else=\"1\"></mutation>" + value("IF0", chain(sees()))
                            + statement("DO0", chain(stopAll())) + statement("ELSE", chain(motor("PORT1"))),
                    sleep(5))))),
                    loose("controls_repeat_ext", "controls_if", "tudao_distance", "tudao_motor_stop",
                            "tudao_motor_action", "tudao_sleep"),
                    "for count = 1, 10 do\n  if Tudao_distanceSensor('SENSOR1', 'YES') then\n    Tudao_motorStop('ALL')\n"
                            + "  else\n    Tudao_motorAction('PORT1', 'CLOCKWISE', 6)\n  end\n  Tudao_sleep(5)\nend\n",
                    "重复10次：如果距离传感器1检测到物体，就停止全部电机，否则让电机1转动；然后等待0.5秒。",
                    "重複10次：如果距離感測器1偵測到物體，就停止全部馬達，否則讓馬達1轉動；然後等待0.5秒。",
                    "Repeat 10 times: if distance sensor 1 sees something, stop all motors, else turn motor 1; then wait 0.5 s.",
                    "Repite 10 veces: si el sensor de distancia 1 detecta algo, detén todos los motores; si no, haz girar el motor 1; luego espera 0,5 s.",
                    "Répète 10 fois : si le capteur de distance 1 voit quelque chose, arrête tous les moteurs, sinon fais tourner le moteur 1 ; puis attends 0,5 s.",
                    "Repita 10 vezes: se o sensor de distância 1 detectar algo, pare todos os motores, senão gire o motor 1; depois espere 0,5 s.",
                    "Ripeti 10 volte: se il sensore di distanza 1 vede qualcosa, ferma tutti i motori, altrimenti fai girare il motore 1; poi aspetta 0,5 s.",
                    "10回くり返す：距離センサー1が何かを見つけたらすべてのモーターを止め、そうでなければモーター1を回す。そのあと0.5秒待つ。",
                    "Powtórz 10 razy: jeśli czujnik odległości 1 coś wykryje, zatrzymaj wszystkie silniki, w przeciwnym razie obracaj silnikiem 1; potem czekaj 0,5 s.",
                    "Wiederhole 10-mal: Wenn Abstandssensor 1 etwas sieht, stoppe alle Motoren, sonst drehe Motor 1; dann warte 0,5 s.",
                    "ធ្វើម្តងទៀត 10 ដង៖ បើឧបករណ៍ចាប់ចម្ងាយ 1 ឃើញអ្វីមួយ ចូរបញ្ឈប់ម៉ូទ័រទាំងអស់ បើមិនដូច្នោះទេ បង្វិលម៉ូទ័រ 1 រួចរង់ចាំ 0.5 វិនាទី។",
                    "Повтори 10 раз: если датчик расстояния 1 что-то видит, останови все моторы, иначе крути мотор 1; затем жди 0,5 с."}
    };

    private ProgroamUtils() {
    }

    /**
     * The workspace XML of the official program of the model with this name: lights in the
     * model's colour, drives forward for two seconds, stops; "" (an empty workspace) for any
     * other name.
     */
    public static String getDefaultProgram(String name) {
        // The index i in OFFICIAL_MODELS also picks the light colour. The first model (Forklift)
        // gets COLOR1, the third (Tiger) gets COLOR3, and so on up to COLOR7 for the seventh.
        for (int i = 0; i < OFFICIAL_MODELS.length; i++) {
            // Compares the resource text of each model name with the given name, so the match must
            // be exact. A null name matches nothing and falls through to the empty result.
            if (ResUtils.getString(OFFICIAL_MODELS[i]).equals(name)) {
                // Five blocks nest through <next>: the LED block, then motor PORT1 and motor PORT2
                // (both left open by motor), a sleep of 20, then stop-all, the only block closed
                // inline. The four </next></block> pairs that follow close the sleep, the two
                // motors and the LED block, innermost first. Only the top block carries x and y.
                return "<xml>"
                        + "<block type=\"tudao_led\" x=\"40\" y=\"40\"><field name=\"LED\">ALL</field>"
                        + "<field name=\"COLOR\">COLOR" + (i + 1) + "</field><next>"
                        + motor("PORT1") + "<next>" + motor("PORT2") + "<next>"
                        + "<block type=\"tudao_sleep\"><field name=\"TIME\">20</field><next>"
                        + "<block type=\"tudao_motor_stop\"><field name=\"PORT\">ALL</field></block>"
                        + "</next></block></next></block></next></block></next></block></xml>";
            }
        }
        return "";
    }

    /**
     * Returns an unclosed tudao_motor_action block, clockwise at speed 6, with no position; the
     * caller must close it, either right after its <next> section or through chain. The answer Lua
     * of the missions that use it expects exactly these values: Tudao_motorAction('PORT1',
     * 'CLOCKWISE', 6).
     */
    private static String motor(String port) {
        return "<block type=\"tudao_motor_action\"><field name=\"PORT\">" + port + "</field>"
                + "<field name=\"DIR\">CLOCKWISE</field><field name=\"SPEED\">6</field>";
    }

    // The mission workspaces are built like the official programs: a block is its opening tag and
    // content, left open for chain to close it (after the next block, if any).

    private static String block(String type, String... fields) {
        // The tag is left open, so value, statement or number parts can be appended to the
        // returned string before chain closes it.
        StringBuilder xml = new StringBuilder("<block type=\"" + type + "\">");
        // fields alternate name and value, so the count must be even. For example,
        // block("tudao_led", "LED", "ALL", "COLOR", "COLOR1") gives two field elements, LED=ALL
        // and COLOR=COLOR1.
        for (int i = 0; i < fields.length; i += 2) {
            xml.append("<field name=\"").append(fields[i]).append("\">").append(fields[i + 1]).append("</field>");
        }
        return xml.toString();
    }

    /**
     * Links already-open blocks into one sequence. Each block except the last is followed by
     * <next>, the last is closed, and then one </next></block> per link closes the outer blocks.
     * For three blocks a, b, c the result is
     * a<next>b<next>c</block></next></block></next></block>; a single block just gets </block>.
     */
    private static String chain(String... blocks) {
        StringBuilder xml = new StringBuilder();
        for (int i = 0; i < blocks.length; i++) {
            xml.append(blocks[i]).append(i < blocks.length - 1 ? "<next>" : "</block>");
        }
        // Runs length - 1 times, closing the blocks from the innermost outward; for a chain of one
        // it adds nothing.
        for (int i = 1; i < blocks.length; i++) {
            xml.append("</next></block>");
        }
        return xml.toString();
    }

    /**
     * Places the top block at (40, 40) by putting the position into the first '<block ' tag only.
     * That tag is the chain's first block, since shadows use '<shadow ' and nested blocks come
     * later in the string. The result is then wrapped in <xml>.
     */
    private static String workspace(String chain) {
        return "<xml>" + chain.replaceFirst("<block ", "<block x=\"40\" y=\"40\" ") + "</xml>";
    }

    /**
     * The starting blocks of a mission: its blocks at their defaults, loose in a column.
     */
    private static String loose(String... types) {
        // Each type becomes a closed block, placed one above another: block i sits at x 40, y 40 +
        // 80 * i, so the third block is at y 200. A repeated type, as in mission 3, gives one copy
        // for each time it is listed.
        StringBuilder xml = new StringBuilder("<xml>");
        for (int i = 0; i < types.length; i++) {
            // The repeat block is the only type given content, a TIMES shadow of 10; no other
            // block gets fields.
            xml.append("<block type=\"").append(types[i]).append("\" x=\"40\" y=\"").append(40 + 80 * i).append("\">")
                    .append(types[i].equals("controls_repeat_ext") ? number("TIMES", 10) : "").append("</block>");
        }
        return xml.append("</xml>").toString();
    }

    /**
     * Wraps a chain as a named input, as used for conditions (IF0, BOOL) and compare operands (A).
     * The result must be appended to a block that is still open.
     */
    private static String value(String name, String chain) {
        return "<value name=\"" + name + "\">" + chain + "</value>";
    }

    /**
     * Wraps a chain as a named statement input, such as DO of a repeat or DO0/ELSE of an if. Like
     * value, it goes inside an open block.
     */
    private static String statement(String name, String chain) {
        return "<statement name=\"" + name + "\">" + chain + "</statement>";
    }

    /**
     * A numeric input filled with a math_number shadow; for example, number("TIMES", 3) gives a
     * TIMES value whose NUM field is 3. Because it is a shadow and not a block, the position
     * insertion in workspace skips it.
     */
    private static String number(String input, int n) {
        return value(input, "<shadow type=\"math_number\"><field name=\"NUM\">" + n + "</field></shadow>");
    }

    /**
     * The hints describe COLOR1 as red, COLOR0 as black and COLOR2 as green.
     */
    private static String led(String led, String color) {
        return block("tudao_led", "LED", led, "COLOR", color);
    }

    /**
     * TIME is in tenths of a second, which is how the hints read it: sleep(20) is described as 2
     * seconds and sleep(5) as 0.5 s. The answers keep the raw number, as in Tudao_sleep(20).
     */
    private static String sleep(int tenths) {
        return block("tudao_sleep", "TIME", "" + tenths);
    }

    /**
     * Stop block for every motor, rendered in the answers as Tudao_motorStop('ALL').
     */
    private static String stopAll() {
        return block("tudao_motor_stop", "PORT", "ALL");
    }

    /**
     * A note block; the NOTE values used here (do, re, mi) are among the note assets listed for
     * getAudioAssetPath.
     */
    private static String note(String note) {
        return block("tudao_gamut", "NOTE", note);
    }

    /**
     * Distance-sensor condition for sensor 1 in state YES, rendered in the answers as
     * Tudao_distanceSensor('SENSOR1', 'YES'); two missions share it.
     */
    private static String sees() {
        return block("tudao_distance", "SENSOR", "SENSOR1", "STATE", "YES");
    }

    /**
     * The asset of a sound, note or background music block (stored uncompressed, for openFd), or
     * "" when there is none. The assets: audio/laugh, clap, horn, bell, bgm1..bgm3 and the notes
     * do, re, mi, fa, sol, la, si (.mp3).
     */
    public static String getAudioAssetPath(String soundId) {
        // The id goes in unchanged, so "clap" maps to audio/clap.mp3. An id that already holds a
        // folder or an extension yields a path that is not found.
        String path = "audio/" + soundId + ".mp3";
        try {
            // Opening the file descriptor and closing it at once only tests that the asset exists
            // and opens as an uncompressed entry; no data is read.
            Utils.getContext().getAssets().openFd(path).close();
            return path;
        } catch (IOException e) {
            // A missing asset, or one stored compressed (which openFd cannot open), ends here. The
            // caller gets "" rather than an exception.
            return "";
        }
    }

    /**
     * Indices 0 to getMissionCount() - 1 are valid for every mission getter below; any other index
     * throws ArrayIndexOutOfBoundsException.
     */
    public static int getMissionCount() {
        return MISSIONS.length;
    }

    /**
     * Column 0 holds the full worked solution, placed at (40, 40).
     */
    public static String getHintWorkspace(int index) {
        return MISSIONS[index][0];
    }

    /**
     * Column 1 holds the unconnected starting blocks built by loose, except mission 9: there the
     * score block is written by hand with A and B set to 0.
     */
    public static String getMissionBlocks(int index) {
        return MISSIONS[index][1];
    }

    /**
     * True when the program's Lua is the mission's answer.
     */
    public static boolean checkAnswer(int index, String code) {
        // The comparison is exact and case-sensitive, including the trailing newline and the
        // two-space indents inside loops and ifs. So mission 0 accepts only "Tudao_led('ALL',
        // 'COLOR1')\n", and a program that differs only in spacing fails. A null code returns
        // false.
        return MISSIONS[index][2].equals(code);
    }

    /**
     * Hint columns follow the numbers of LangUtils.getLanguage: column = language number + 2, so
     * CN (1) reads column 3 and TW (2) reads column 4.
     */
    public static String getHintTextCN(int index) {
        return MISSIONS[index][3];
    }

    public static String getHintTextTW(int index) {
        return MISSIONS[index][4];
    }

    /**
     * US is language 3, the fallback for unlisted device languages, so this column is read most
     * widely.
     */
    public static String getHintTextUS(int index) {
        return MISSIONS[index][5];
    }

    public static String getHintTextSpanish(int index) {
        return MISSIONS[index][6];
    }

    public static String getHintTextFrench(int index) {
        return MISSIONS[index][7];
    }

    public static String getHintTextPortuguese(int index) {
        return MISSIONS[index][8];
    }

    public static String getHintTextItalian(int index) {
        return MISSIONS[index][9];
    }

    public static String getHintTextJapanese(int index) {
        // Japanese is language 8, hence column 10.
        return MISSIONS[index][10];
    }

    public static String getHintTextPolish(int index) {
        return MISSIONS[index][11];
    }

    public static String getHintTextGerman(int index) {
        return MISSIONS[index][12];
    }

    /**
     * Cambodia is language 11, hence column 13.
     */
    public static String getHintTextCambodia(int index) {
        return MISSIONS[index][13];
    }

    /**
     * Last column of each row; the getters assume 15 strings per row, so adding a language means
     * adding a column to every row and a getter here.
     */
    public static String getHintTextRussia(int index) {
        return MISSIONS[index][14];
    }
}
